/*
 * Binds a list of ObjectModel entries to rows inflated from list_item_event, filling title, date,
 * status, staff, a new-message marker and a subtitle. When a model has no subtitle, its anons text
 * is parsed as HTML and its styling is copied onto a fresh Spannable by revertSpanned before
 * display. Taps are forwarded to the OnStateClickListener supplied by the owner, and the tapped
 * row is then marked read on screen. filterList and deleteContact change the backing list and
 * redraw every row.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;

public class ObjectAdapter extends RecyclerView.Adapter<ObjectAdapter.ViewHolder> {
    final private String TAG = "ObjectAdapter";
    final private ObjectAdapter.OnStateClickListener onClickListener;
    private ArrayList<ObjectModel> objectModelArrayList;
    private final LayoutInflater inflater;
    String new_message = "";
    final ObjectAdapter context = this;


    public interface OnStateClickListener{
        void onStateClick(ObjectModel state, int position);
    }
    public ObjectAdapter(Context context, ArrayList<ObjectModel> objectModelArrayList, OnStateClickListener onClickListener){
        this.onClickListener = onClickListener;
        this.objectModelArrayList = objectModelArrayList;
        this.inflater = LayoutInflater.from(context);
    }
    @SuppressLint("NotifyDataSetChanged")
    public void filterList(ArrayList<ObjectModel> filterlist) {
        // below line is to replace our list
        // with the filtered list.
        objectModelArrayList = filterlist;
        // below line is to notify our adapter
        // as change in recycler view data.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_event, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // position is the value captured at bind time; the click handler below reuses it, so it
        // can lag behind the row's current position if rows shift without a rebind.
        final ObjectModel objectModel = objectModelArrayList.get(position);

        holder.new_message.setText(objectModel.getNew_message());
        holder.LinearLayout.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());

        holder.titleView.setText(objectModel.getTitle());

        holder.tdateView.setText(objectModel.getDtime());

        holder.reciverView.setText(objectModel.getStatus());

        holder.senderView.setText(objectModel.getStaff());

        String subtitle = objectModel.getSubtitle();
        // Expects a non-null subtitle; an empty one switches the row to the HTML-formatted anons
        // text.
        if (subtitle.isEmpty()) {
            Spanned spannedText = Html.fromHtml(objectModel.getAnons());
            Spannable reversedText = revertSpanned(spannedText);
            holder.subtitleView.setText(reversedText);
        } else {
            holder.subtitleView.setText(objectModel.getSubtitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first; then only the views change, while the model's
                // new_message is untouched, so a later rebind of this row shows the marker again.
                onClickListener.onStateClick(objectModel, position);
                Log.d(TAG, "Данные с сервера: " + position);
                holder.new_message.setText("");
                holder.LinearLayout.setBackgroundColor(Color.parseColor("#e5e7eb"));
            }
        });

    }

    @Override
    public int getItemCount() {
        return objectModelArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView, subtitleView, reciverView, tdateView, senderView, new_message;
        final LinearLayout LinearLayout;
        final Drawable.ConstantState defaultBackground;
        ViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.title);
            subtitleView = (TextView)view.findViewById(R.id.subtitle);
            tdateView = (TextView)view.findViewById(R.id.tdate);
            new_message = (TextView)view.findViewById(R.id.new_message);
            senderView = (TextView)view.findViewById(R.id.staff);
            reciverView = (TextView)view.findViewById(R.id.status);
            LinearLayout = view.findViewById(R.id.LinearLayout);
            Drawable background = LinearLayout.getBackground();
            defaultBackground = background == null ? null : background.getConstantState();
        }
    }

    public void deleteContact(int position) {
        // remove(Object) drops the first element equal to the one at position; ObjectModel keeps
        // Object's identity equals, so with the same instance listed twice the earlier occurrence
        // goes. An out-of-range position throws IndexOutOfBoundsException from get.
        objectModelArrayList.remove(objectModelArrayList.get(position));
        notifyDataSetChanged();
    }

    /**
     * Builds a Spannable over the plain text and re-attaches the same span objects at their
     * original start, end and flags, walking from last to first; e.g. "<b>Hi</b> all" gives "Hi
     * all" with a bold span over 0..2.
     */
    final Spannable revertSpanned(final Spanned stext) {
        final Object[] spans = stext.getSpans(0, stext.length(), Object.class);
        final Spannable ret = Spannable.Factory.getInstance().newSpannable(stext.toString());
        if (spans != null && spans.length > 0) {
            for (int i = spans.length - 1; i >= 0; i--) {
                ret.setSpan(spans[i], stext.getSpanStart(spans[i]), stext.getSpanEnd(spans[i]), stext.getSpanFlags(spans[i]));
            }
        }
        return ret;
    }
}

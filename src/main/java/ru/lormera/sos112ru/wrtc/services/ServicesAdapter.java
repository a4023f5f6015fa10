/*
 * Shows a list of ServicesModel captions in a RecyclerView, rendering each caption's HTML as
 * styled text with clickable web links. A tap on a title reports the model and its position to the
 * listener given at construction and tints that row grey; each bind puts back the layout's
 * original background, because row views are recycled. filterList replaces the whole list and
 * deleteContact removes one entry, and both refresh every row.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.util.Linkify;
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

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {
    final ServicesAdapter context = this;
    private final String TAG = "DocladTextAdapter";

    /**
     * The caller's list is held, not copied, so changes made to it appear after the next notify.
     */
    private ArrayList<ServicesModel> objectModelArrayList;

    private final OnStateClickListener onClickListener;
    private final LayoutInflater inflater;

    public ServicesAdapter(Context context, ArrayList<ServicesModel> objectModelArrayList, OnStateClickListener onClickListener){
        this.objectModelArrayList = objectModelArrayList;
        this.inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filterList(ArrayList<ServicesModel> filterlist) {
        // Only the reference changes; after this, deleteContact removes entries from the filtered
        // list.
        this.objectModelArrayList = filterlist;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_doclad_text, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ServicesModel servicesModel = objectModelArrayList.get(position);

        // Html.fromHtml turns the caption's markup into spans; revertSpanned then adds them again
        // in reverse order.
        Spanned spannedText= Html.fromHtml(servicesModel.getCaption());
        Spannable reversedText = revertSpanned(spannedText);

        // Gives each bind a fresh Drawable from the layout's original background, so a recycled
        // row that was tapped does not keep the grey tint.
        holder.LinearLayout.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        holder.titleView.setText(reversedText);
        // Linkify scans the text already set and adds clickable spans for web addresses.
        Linkify.addLinks(holder.titleView, Linkify.WEB_URLS);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сообщаем, куда нажали
                onClickListener.onStateClick(servicesModel, position);
                Log.d(TAG, "Данные с сервера: "+position);
                // The tint stays until this row is bound again.
                holder.LinearLayout.setBackgroundColor(Color.parseColor("#e5e7eb"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return objectModelArrayList.size();
    }

    public void deleteContact(int position) {
        // remove(Object) drops the first element equal to the one at position and then refreshes
        // the whole list.
        objectModelArrayList.remove(objectModelArrayList.get(position));
        notifyDataSetChanged();
    }

    // Обработчик нажатия на элемент списка
    public interface OnStateClickListener{
        void onStateClick(ServicesModel objectModel, int position);
    }

    // Копирует текст со всеми спанами, добавляя их в обратном порядке
    final Spannable revertSpanned(final Spanned stext) {
        // Start, end and flags are copied for each span; setting them from the last span to the
        // first gives the copy the opposite span order.
        final Object[] spans = stext.getSpans(0, stext.length(), Object.class);
        final Spannable ret = Spannable.Factory.getInstance().newSpannable(stext.toString());
        if (spans != null && spans.length > 0) {
            for (int si = spans.length - 1; si >= 0; si--) {
                ret.setSpan(spans[si], stext.getSpanStart(spans[si]), stext.getSpanEnd(spans[si]), stext.getSpanFlags(spans[si]));
            }
        }
        return ret;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final LinearLayout LinearLayout;
        /**
         * Stored as a ConstantState so each bind can make a new Drawable with the original look;
         * it is null when the layout has no background.
         */
        final Drawable.ConstantState defaultBackground;

        ViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title);
            LinearLayout = view.findViewById(R.id.LinearLayout);
            defaultBackground = LinearLayout.getBackground() == null ? null : LinearLayout.getBackground().getConstantState();
        }
    }
}

/*
 * Binds each DocladTextModel title as HTML into a list_item_doclad_text row and makes the web URLs
 * in it clickable. On a tap it notifies the listener and tints the row grey. Each ViewHolder saves
 * the row layout's original background as a ConstantState, and every bind restores a fresh copy of
 * it. This way a grey tint left on a recycled row is removed before the row shows another item.
 */
package ru.lormera.sos112ru.wrtc.doclad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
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

/**
 * Shows the text of a report or event (HTML, web links clickable) and reports taps on it.
 */
public class DocladTextAdapter extends RecyclerView.Adapter<DocladTextAdapter.ViewHolder> {
    private final String TAG = "DocladTextAdapter";

    private final ArrayList<DocladTextModel> docladTextModels;
    private final OnStateClickListener onClickListener;
    private final LayoutInflater inflater;

    public DocladTextAdapter(Context context, ArrayList<DocladTextModel> docladTextModels, OnStateClickListener onClickListener) {
        this.docladTextModels = docladTextModels;
        this.inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_doclad_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final DocladTextModel docladTextModel = docladTextModels.get(position);

        // Текст сообщения может отсутствовать (нет extra message_event)
        String title = docladTextModel.getTitle() == null ? "" : docladTextModel.getTitle();
        holder.titleView.setText(Html.fromHtml(title));
        // newDrawable gives each bind its own Drawable, so changes on one row never reach the
        // shared constant state. If the layout had no background, the row is left with none.
        holder.LinearLayout.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        // Linkify runs after setText because it scans the text already in the view, adding URL
        // spans to that text.
        Linkify.addLinks(holder.titleView, Linkify.WEB_URLS);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сообщаем, куда нажали
                onClickListener.onStateClick(docladTextModel, position);
                Log.d(TAG, "Нажатие на сообщение: " + position);
                // The tint stays until this holder is next bound, when the saved background
                // replaces it.
                holder.LinearLayout.setBackgroundColor(Color.parseColor("#e5e7eb"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return docladTextModels.size();
    }

    // Обработчик нажатия на элемент списка
    public interface OnStateClickListener {
        void onStateClick(DocladTextModel docladTextModel, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final LinearLayout LinearLayout;
        final Drawable.ConstantState defaultBackground;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            LinearLayout = view.findViewById(R.id.LinearLayout);
            Drawable background = LinearLayout.getBackground();
            // getConstantState may return null. In that case defaultBackground is null too, and
            // binding clears the background.
            defaultBackground = background == null ? null : background.getConstantState();
        }
    }
}

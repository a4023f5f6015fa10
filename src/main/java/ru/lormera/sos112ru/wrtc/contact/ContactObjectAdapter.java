/*
 * Shows contact names and phones in a RecyclerView, one list_item_object_phone row per
 * ContactObjectModel. The adapter keeps a reference to the list it is given, so rows removed here
 * also leave the caller's list, while filterList swaps in a different list to display. Tapping a
 * row first passes the model and its position to the OnStateClickListener, then removes that row.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;

public class ContactObjectAdapter extends
        RecyclerView.Adapter<ContactObjectAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final OnStateClickListener onClickListener;
    private final String TAG = "ObjectAdapter";
    final ContactObjectAdapter context = this;
    String new_message = "";


    /**
     * Read on every bind and size query; filterList replaces it and deleteContact shrinks it, so
     * each change is followed by a notify call.
     */
    private ArrayList<ContactObjectModel> objectModelArrayList; // Массив с объектами ContactObjectModel

    // Обработчик нажатия на элемент списка
    public interface OnStateClickListener {
        void onStateClick(ContactObjectModel state, int position);
    }

    // Конструктор списка
    public ContactObjectAdapter(Context context, ArrayList<ContactObjectModel> objectModelArrayList, OnStateClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.objectModelArrayList = objectModelArrayList; // Массив с объектами ContactObjectModel
        this.inflater = LayoutInflater.from(context); // Обьявление лаяута
    }

    /**
     * After this swap, later removals act on the filtered list rather than the list given to the
     * constructor.
     */
    public void filterList(ArrayList<ContactObjectModel> filterlist) {
        objectModelArrayList = filterlist;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_object_phone, parent, false); // Получение лаяута
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) { // Функция отрисовки
        new_message = "";
        final ContactObjectModel contactObjectModel = objectModelArrayList.get(position); // Обьект класса ContactObjectModel
        holder.captionView.setText(contactObjectModel.getName());
        holder.phoneView.setText(contactObjectModel.getPhone());

        // The position is captured when the row is bound; the full rebind after deleteContact
        // refreshes it for the remaining rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onStateClick(contactObjectModel, position);
                Log.d(TAG, "Данные с сервера: "+position);
                // Removal comes after the listener call, so the listener still sees the model and
                // the position it had before removal.
                deleteContact(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return objectModelArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder { // Класс с обьявлениями TextView
        final TextView captionView;  // Обявление нашего TextView
        final TextView phoneView;  // Обявление нашего TextView

        ViewHolder(View view) {
            super(view);
            captionView = (TextView) view.findViewById(R.id.caption);
            phoneView = (TextView) view.findViewById(R.id.phone);;
        }
    }
    public void deleteContact(int position) {
        // Looks the element up by position and then removes it as an object; an index past the end
        // throws IndexOutOfBoundsException.
        objectModelArrayList.remove(objectModelArrayList.get(position));
        notifyDataSetChanged();

    }

}

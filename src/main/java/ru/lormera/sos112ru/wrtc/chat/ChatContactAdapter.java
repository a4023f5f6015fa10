/*
 * Binds a list of ChatContactModel entries to chat-list rows in a RecyclerView and reports row
 * taps through OnStateClickListener. The adapter holds the caller's list by reference. filterList
 * swaps in another list, and deleteContact and removeItem remove from whichever list is current,
 * so the caller sees those removals in its own list.
 */
package ru.lormera.sos112ru.wrtc.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;

//Класс который отвечает за создание и заполнение  RecyclerView
public class ChatContactAdapter extends RecyclerView.Adapter<ChatContactAdapter.ViewHolder> {
    final private OnStateClickListener onClickListener;
    final ChatContactAdapter context = this;
    private final LayoutInflater inflater;
    /**
     * Not final because filterList replaces it; all reads and removals go through this one
     * reference.
     */
    private ArrayList<ChatContactModel> objectModelArrayList;
    private final String TAG = "ChatContactAdapter";

    public ChatContactAdapter(Context context, ArrayList<ChatContactModel> objectModels, OnStateClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.objectModelArrayList = objectModels;
        this.inflater = LayoutInflater.from(context);
    }

    public void filterList(ArrayList<ChatContactModel> filterlist) {
        objectModelArrayList = filterlist;
        // notifyDataSetChanged redraws every row, since the new list may share no positions with
        // the old one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ChatContactModel chatContactModel = objectModelArrayList.get(position);
        holder.avatarView.setImageResource(chatContactModel.getAvatar());
        holder.new_message.setText(chatContactModel.getNewMsg());
        holder.nameView.setText(chatContactModel.getName());
        holder.lastView.setText(chatContactModel.getLastMsg());
        holder.tdateView.setText(chatContactModel.getTdate());
        holder.LinearLayout.setBackground(holder.defaultBackground);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the model and its bound position first; after that, the
                // tapped row's background is set to a light gray.
                onClickListener.onStateClick(chatContactModel, position);
                Log.d(TAG, "Данные с сервера: " + position);
                holder.LinearLayout.setBackground(new ColorDrawable(Color.parseColor("#e5e7eb")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return objectModelArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;//Аватарка пользователя
        final TextView nameView;//Имя пользователя
        final TextView new_message;//Новое сообщение
        final TextView lastView;//последнее сообщение
        final TextView tdateView;//Дата отправки последнего сообщения
        final LinearLayout LinearLayout;
        final Drawable defaultBackground;

        ViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.name);
            new_message = (TextView) view.findViewById(R.id.new_message);
            lastView = (TextView) view.findViewById(R.id.listMsg);
            tdateView = (TextView) view.findViewById(R.id.tdate);
            LinearLayout = (LinearLayout) view.findViewById(R.id.LinearLayout);
            defaultBackground = LinearLayout.getBackground();
        }
    }

    public void deleteContact(int row) {
        // remove(Object) drops the first element equal to the one at row; ChatContactModel does
        // not override equals, so that element is the same entry. A row outside the list throws
        // from get.
        objectModelArrayList.remove(objectModelArrayList.get(row));
        notifyDataSetChanged();
    }

    public interface OnStateClickListener {
        void onStateClick(ChatContactModel items, int position);
    }

    public void removeItem(int position) {
        objectModelArrayList.remove(position);
        notifyItemRemoved(position);
        // After notifyItemRemoved, this rebinds from position onward, passing the new size as the
        // count, so later rows get their shifted positions in their click handlers; for example,
        // removing 2 from six rows rebinds from row 2.
        notifyItemRangeChanged(position, objectModelArrayList.size());
    }
}

/*
 * A RecyclerView adapter over a Contact list that the caller owns. onCreateViewHolder inflates a
 * contact_row, and onBindViewHolder fills the row's two text views and attaches a new click
 * listener on every bind. getItemCount follows whichever list was last installed by the
 * constructor or by filterList. The list is held by reference, so the caller's later changes to it
 * appear only after a notify call.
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

/**
 * Shows Contact names and numbers, one contact_row per contact; a tap passes the contact and its
 * position to the OnStateClickListener. filterList swaps in another list to display.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final OnStateClickListener onClickListener;
    private final String TAG = "ContactsAdapter";
    private ArrayList<Contact> contactList; // Массив с объектами Contact

    // Обработчик нажатия на элемент списка
    public interface OnStateClickListener {
        void onStateClick(Contact state, int position);
    }

    public ContactsAdapter(Context context, ArrayList<Contact> contactList, OnStateClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.contactList = contactList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the whole list reference and redraws every row. The new list must not be null, because
     * getItemCount calls size() on it.
     */
    public void filterList(ArrayList<Contact> filterlist) {
        contactList = filterlist;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Contact contact = contactList.get(position);
        holder.nameView.setText(contact.getContact_name());
        holder.numberView.setText(contact.getContact_number());
        // The listener captures the contact and position from this bind. A tap reports those
        // values, so they stay current only while rows are rebound after each list change.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Контакт: " + position);
                onClickListener.onStateClick(contact, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView numberView;

        ViewHolder(View view) {
            super(view);
            // These ids must exist in contact_row. Otherwise the fields are null and the setText
            // calls in onBindViewHolder throw.
            nameView = (TextView) view.findViewById(R.id.contactName);
            numberView = (TextView) view.findViewById(R.id.contactNumber);
        }
    }
}

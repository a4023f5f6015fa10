/*
 * Shows a list of caption and phone pairs in a RecyclerView and reports row taps through a
 * callback. The adapter keeps a reference to the list it receives rather than a copy. filterList
 * swaps in another list and deleteContact removes an entry, and both then redraw every row. Each
 * bound row passes its model and its position at bind time to OnStateClickListener.
 */
package ru.lormera.sos112ru.wrtc.text_object;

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

public class PhoneObjectAdapter extends RecyclerView.Adapter<PhoneObjectAdapter.ViewHolder> {

    public interface OnStateClickListener{
        void onStateClick(PhoneObjectModel state, int position);
    }
    String new_message = "";

    /**
     * Not final because filterList replaces it; getItemCount and onBindViewHolder always read
     * whichever list is current.
     */
    private ArrayList<PhoneObjectModel> objectModelArrayList;
    private final LayoutInflater inflater;
    private final OnStateClickListener onClickListener;

    private final String TAG = "ObjectAdapter";
    final PhoneObjectAdapter context = this;


    public PhoneObjectAdapter(Context context, ArrayList<PhoneObjectModel>
            objectModelArrayList, OnStateClickListener onClickListener) {

        this.onClickListener = onClickListener;
        this.objectModelArrayList = objectModelArrayList;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * The given list itself becomes the adapter's data, and notifyDataSetChanged rebinds all
     * visible rows.
     */
    public void filterList(ArrayList<PhoneObjectModel> filterlist) {
        objectModelArrayList = filterlist;
        notifyDataSetChanged();
    }


    @Override
    public PhoneObjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent supplies only
        // the layout parameters.
        View view = inflater.inflate(R.layout.list_item_object_phone, parent, false);
        return new PhoneObjectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneObjectAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        new_message = "";
        // The listener below captures this position. Rows stay correct after deleteContact only
        // because notifyDataSetChanged rebinds every row with its new position.
        final PhoneObjectModel phoneObjectModel = objectModelArrayList.get(position);
            holder.captionView.setText(phoneObjectModel.getCaption());
            holder.phoneView.setText(phoneObjectModel.getPhone());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onStateClick(phoneObjectModel, position);
                    Log.d(TAG,"Данные с сервера: "+(position));
                }
            });
    }

    @Override
    public int getItemCount() {
        return objectModelArrayList.size();
    }



    /**
     * An out-of-range position throws from get. Removal is by object; PhoneObjectModel does not
     * override equals, so if one instance appears twice, the first occurrence goes.
     */
    public void deleteContact(int position){
        objectModelArrayList.remove(objectModelArrayList.get(position));
        notifyDataSetChanged();
    }



    /**
     * Looks up the two TextViews once per inflated row, so rebinding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView captionView, phoneView;

        ViewHolder(View view){
            super(view);
            captionView = view.findViewById(R.id.caption);
            phoneView = view.findViewById(R.id.phone);

        }
    }
}

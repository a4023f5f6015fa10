/*
 * Shows archive records in a RecyclerView, one list_archiv row per ArchivModel. Each record has
 * seven text fields, and each field has a caption view (the id ending in 2) and a value view. A
 * field equal to a single space counts as empty: its caption is hidden and its value cleared; any
 * other value shows the caption with a fixed Russian label beside it. The list given to the
 * constructor is read by position on every bind and count.
 */
package ru.lormera.sos112ru.wrtc.archiv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.lormera.sos112ru.wrtc.R;

public class ArchivAdapter
        extends RecyclerView.Adapter<ArchivAdapter.ViewHolder> {

    final ArchivAdapter context = this;

    private final String TAG = "ArchivAdapter";

    /**
     * Same list object the caller passed, not a copy, so later changes to it appear only after the
     * adapter is notified.
     */
    private final List<ArchivModel> archivModels;
    private final LayoutInflater inflater;

    String type;

    public ArchivAdapter(Context context, ArrayList<ArchivModel> archivModels) {
        this.archivModels = archivModels;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.list_archiv, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Holders are reused, so each label row is shown or hidden, and each value set or cleared,
        // on every bind.
        final ArchivModel archivModel = archivModels.get(position);

        // Only the exact string " " hides a field: "" still shows the caption with an empty value,
        // and a region of "12" shows "Регион" with "12"; a null field throws NullPointerException
        // here because equals is called on it.
        if (!archivModel.getRegion().equals(" ")){
            holder.region2.setVisibility(View.VISIBLE);
            holder.region2.setText("Регион");
            holder.region.setText(archivModel.getRegion());
        } else {
            // Only the caption is set to GONE; the value view keeps its visibility and is just
            // emptied.
            holder.region2.setVisibility(View.GONE);
            holder.region.setText("");
        }
                // Если есть данные - отображаем
                if (!archivModel.getDtime().equals(" ")){
                    holder.dtime2.setVisibility(View.VISIBLE);
                    holder.dtime2.setText("Дата/время вызова");
                    holder.dtime.setText(archivModel.getDtime());
                } else {
                    holder.dtime2.setVisibility(View.GONE);
                    holder.dtime.setText("");
                }
                // Если есть данные - отображаем
                if (!archivModel.getText().equals(" ")){
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText("Вид связи");
                    holder.text.setText(archivModel.getText());
                } else {
                    holder.text2.setVisibility(View.GONE);
                    holder.text.setText("");
                }
                // Если есть данные - отображаем
                if (!archivModel.getReg_no().equals(" ")){
                    holder.reg_no2.setVisibility(View.VISIBLE);
                    holder.reg_no2.setText("Рег.номер вызова");
                    holder.reg_no.setText(archivModel.getReg_no());
                } else {
                    holder.reg_no2.setVisibility(View.GONE);
                    holder.reg_no.setText("");
                }
                // Если есть данные - отображаем
                if (!archivModel.getTime_reg().equals(" ")){
                    holder.time_reg2.setVisibility(View.VISIBLE);
                    holder.time_reg2.setText("Дата/время регистрации вызова");
                    holder.time_reg.setText(archivModel.getTime_reg());
                } else {
                    holder.time_reg2.setVisibility(View.GONE);
                    holder.time_reg.setText("");
                }
                // Если есть данные - отображаем
                if (!archivModel.getSend_time().equals(" ")){
                    holder.send_time2.setVisibility(View.VISIBLE);
                    holder.send_time2.setText("Начало реагирования");
                    holder.send_time.setText(archivModel.getSend_time());
                } else {
                    holder.send_time2.setVisibility(View.GONE);
                    holder.send_time.setText("");
                }
                // Если есть данные - отображаем
                if (!archivModel.getAt_place_time().equals(" ")){
                    holder.at_place_time2.setVisibility(View.VISIBLE);
                    holder.at_place_time2.setText("Прибытие на место");
                    holder.at_place_time.setText(archivModel.getAt_place_time());
                } else {
                    holder.at_place_time2.setVisibility(View.GONE);
                    holder.at_place_time.setText("");
                }
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView calls this often during layout.
        Log.d(TAG, "Количество строк в адаптере: " + archivModels.size());
        return archivModels.size();
    }
    /**
     * Caches the fourteen view lookups once per inflated row, so binds never repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView region;
        final TextView dtime;
        final TextView text;
        final TextView reg_no;
        final TextView time_reg;
        final TextView send_time;
        final TextView at_place_time;
        final TextView region2;
        final TextView dtime2;
        final TextView text2;
        final TextView reg_no2;
        final TextView time_reg2;
        final TextView send_time2;
        final TextView at_place_time2;
        ViewHolder(View view){
            super(view);
            region = view.findViewById(R.id.region);
            dtime = view.findViewById(R.id.dtime);
            text = view.findViewById(R.id.text);
            reg_no = view.findViewById(R.id.reg_no);
            time_reg = view.findViewById(R.id.time_reg);
            send_time = view.findViewById(R.id.send_time);
            at_place_time = view.findViewById(R.id.at_place_time);
            region2 = view.findViewById(R.id.region2);
            dtime2 = view.findViewById(R.id.dtime2);
            text2 = view.findViewById(R.id.text2);
            reg_no2 = view.findViewById(R.id.reg_no2);
            time_reg2 = view.findViewById(R.id.time_reg2);
            send_time2 = view.findViewById(R.id.send_time2);
            at_place_time2 = view.findViewById(R.id.at_place_time2);
        }
    }
}

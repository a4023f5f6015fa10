/*
 * Displays a list of ChatModelEvent chat entries in a RecyclerView, picking a left-side or
 * right-side row layout from each entry's messageType and then showing one group of views for
 * text, image, video or file content. For each row, onBindViewHolder first calls the holder's
 * bind, which fills every text view and writes the entry's type, image URL and file path into
 * adapter fields. The branch that follows reads those fields to decide which views are visible and
 * what Glide loads. Image and video thumbnails open viewer activities on tap, passing the entry's
 * image URL and type as intent extras. Incoming rows render the message as HTML rebuilt through
 * revertSpanned, while outgoing rows show the raw string.
 */
package ru.lormera.sos112ru.wrtc.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.ExoPlayerActivity;
import ru.lormera.sos112ru.wrtc.ImageViewerActivityEvent;
import ru.lormera.sos112ru.wrtc.R;

/**
 * Both view holder kinds are inner classes so they can read the entry list and write the shared
 * type, mediaUrl and pdfUrl fields that onBindViewHolder reads right after bind.
 */
public class CustomChatMessageEventAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "CustomChatMessageEventAdapter";
    private final Context context;
    /**
     * Entries to show; each position RecyclerView passes to getItemViewType and onBindViewHolder
     * is an index into this list, so after the caller changes it the adapter has to be told
     * through the usual RecyclerView notify methods.
     */
    ArrayList<ru.lormera.sos112ru.wrtc.chat.ChatModelEvent> list;
    /**
     * View type values matched against ChatModelEvent.messageType; 1 selects the left layout, and
     * 2 or any other value falls to the right layout in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int MESSAGE_TYPE_IN = 1;
    public static final int MESSAGE_TYPE_OUT = 2;
    /**
     * Per-row scratch state written by bind and read right after it in onBindViewHolder; mediaUrl
     * starts as an empty string and pdfUrl and type start as null until the first bind.
     */
    String mediaUrl = "";
    String pdfUrl;
    String type;

    /**
     * Keeps the context for inflation and Glide, and stores the list reference as given, so
     * entries the caller adds later appear once RecyclerView is notified.
     */
    public CustomChatMessageEventAdapter(Context context, ArrayList<ru.lormera.sos112ru.wrtc.chat.ChatModelEvent> chatModelsList) {
        this.context = context;
        list = chatModelsList;
    }

    /**
     * Inflates without attaching to parent (the third argument false), since RecyclerView attaches
     * item views itself; viewType comes from getItemViewType, so a messageType of 1 gives
     * MessageInViewHolder and every other value gives MessageOutViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MESSAGE_TYPE_IN) {
            return new MessageInViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.message_left_text_item_event, parent,false));
        } else {
            return new MessageOutViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.message_right_text_item_event, parent,false));
        }
    }

    /**
     * Binds one row in two steps: bind copies the entry's fields into the views and sets type,
     * mediaUrl and pdfUrl, then the type branch shows one view group and hides the rest. Hiding is
     * needed because holders are recycled, so a view shown for an image row would otherwise stay
     * visible when the same holder later shows text. The cast to MessageInViewHolder holds because
     * onCreateViewHolder used the same messageType test.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // This check must agree with getItemViewType and onCreateViewHolder: an entry whose
        // messageType is 1 was given an In holder, any other value an Out holder.
        if (list.get(position).messageType == MESSAGE_TYPE_IN) {
            ((MessageInViewHolder) holder).bind(position);

            // bind must have run first, since type is the adapter field it just set; an empty type
            // is treated like text, so entries without a type show the text bubble with username
            // and time.
            if (type.equals("") || type.equals("text")) {
                ((MessageInViewHolder) holder).messageTV.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).username.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).timeTv.setVisibility(View.VISIBLE);

                ((MessageInViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).mImage.setVisibility(View.GONE);

                ((MessageInViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).file_type_layout.setVisibility(View.GONE);
            }
            else if (type.equals("images")) {
                ((MessageInViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).mImage.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).username2.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).timeTv2.setVisibility(View.VISIBLE);

                ((MessageInViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).file_type_layout.setVisibility(View.GONE);


                // Loads mediaUrl, just set by bind for this row, into the image view with a
                // spinner placeholder while loading; DiskCacheStrategy.ALL keeps both the source
                // and the center-cropped result on disk, so rebinding the same URL can skip the
                // network.
                Glide.with(context)
                        .load(mediaUrl)
                        .placeholder(R.drawable.spinner_ring)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((MessageInViewHolder) holder).mImage);

                ((MessageInViewHolder) holder).mImage.setOnClickListener(new View.OnClickListener() {

                    // position is the value captured at bind time, so the tap reads the entry at
                    // that index of the list when the tap happens.
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Фото из базы: " + mediaUrl );
                        // The holder's own item view context starts the activity; the extras carry
                        // getImage and getType of the list entry rather than the adapter fields.
                        Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivityEvent.class);
                        intent.putExtra("url",list.get(position).getImage());
                        intent.putExtra("type",list.get(position).getType());
                        holder.itemView.getContext().startActivity(intent);
                    }
                });
            }
            else if (type.equals("video")) {
                ((MessageInViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).mImage.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).go_video_message.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).playBtn.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).username4.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).timeTv4.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).file_type_layout.setVisibility(View.GONE);


                // Same Glide setup as the image branch, but the target is the video thumbnail
                // view; mediaUrl is the entry's image field, so that link is what Glide draws for
                // the preview.
                Glide.with(context)
                        .load(mediaUrl)
                        .placeholder(R.drawable.spinner_ring)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((MessageInViewHolder) holder).go_video_message);

                ((MessageInViewHolder) holder).go_video_message.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // SDK_INT greater than Q means API level 30 or higher, where the tap opens
                        // ExoPlayerActivity; on API 29 and lower the same url and type extras go
                        // to ImageViewerActivityEvent instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            Log.d(TAG, "Video из базы mediaUrl: " + mediaUrl );
                            Intent intent = new Intent(holder.itemView.getContext(), ExoPlayerActivity.class);
                            intent.putExtra("url",list.get(position).getImage());
                            intent.putExtra("type",list.get(position).getType());
                            Log.d(TAG, "Video из базы ExoPlayerActivity: " + intent );
                            holder.itemView.getContext().startActivity(intent);

                        } else {
                            Log.d(TAG, "Video из базы mediaUrl: " + mediaUrl );
                            Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivityEvent.class);
                            intent.putExtra("url",list.get(position).getImage());
                            intent.putExtra("type",list.get(position).getType());
                            Log.d(TAG, "Video из базы ImageViewerActivityEvent: " + intent );
                            holder.itemView.getContext().startActivity(intent);
                        }

                    }
                });
            }

            else if (type.equals("pdf")) {
                ((MessageInViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).mImage.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageInViewHolder) holder).username3.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).timeTv3.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).tvFileName.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).cv_message_container4.setVisibility(View.VISIBLE);
                ((MessageInViewHolder) holder).file_type_layout.setVisibility(View.VISIBLE);

                ((MessageInViewHolder) holder).cv_message_container4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Pdf из базы: " + pdfUrl );
                    }
                });
            }
        }
        else {
            ((MessageOutViewHolder) holder).bind(position);
            // Outgoing rows repeat the incoming branches view for view using the Out holder's
            // fields, so a new content type has to be added to both branch sets with the same show
            // and hide lists.
            if (type.equals("") || type.equals("text")) {
                ((MessageOutViewHolder) holder).messageTV.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).username.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).timeTv.setVisibility(View.VISIBLE);

                ((MessageOutViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).mImage.setVisibility(View.GONE);

                ((MessageOutViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).file_type_layout.setVisibility(View.GONE);
            }
            else if (type.equals("images")) {
                ((MessageOutViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username2.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).timeTv2.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).mImage.setVisibility(View.VISIBLE);

                ((MessageOutViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).file_type_layout.setVisibility(View.GONE);


                // Same image load as the incoming branch; mediaUrl was just set by the Out
                // holder's bind for this position.
                Glide.with(context)
                        .load(mediaUrl)
                        .placeholder(R.drawable.spinner_ring)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((MessageOutViewHolder) holder).mImage);

                ((MessageOutViewHolder) holder).mImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Фото из базы: " + mediaUrl );
                        Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivityEvent.class);
                        intent.putExtra("url",list.get(position).getImage());
                        intent.putExtra("type",list.get(position).getType());
                        holder.itemView.getContext().startActivity(intent);
                    }
                });
            }
            else if (type.equals("video")) {
                ((MessageOutViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).mImage.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username4.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).timeTv4.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).go_video_message.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).playBtn.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).username3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv3.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).tvFileName.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).cv_message_container4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).file_type_layout.setVisibility(View.GONE);


                // Same video thumbnail load as the incoming branch, drawn into the Out holder's
                // go_video_message view.
                Glide.with(context)
                        .load(mediaUrl)
                        .placeholder(R.drawable.spinner_ring)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((MessageOutViewHolder) holder).go_video_message);

                ((MessageOutViewHolder) holder).go_video_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same API-level split as the incoming video row: level 30 and above go to
                        // ExoPlayerActivity, older versions to ImageViewerActivityEvent, both with
                        // the entry's url and type.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            Log.d(TAG, "Video из базы mediaUrl: " + mediaUrl );
                            Intent intent = new Intent(holder.itemView.getContext(), ExoPlayerActivity.class);
                            intent.putExtra("url",list.get(position).getImage());
                            intent.putExtra("type",list.get(position).getType());
                            Log.d(TAG, "Video из базы ExoPlayerActivity: " + intent );
                            holder.itemView.getContext().startActivity(intent);

                        } else {
                            Log.d(TAG, "Video из базы mediaUrl: " + mediaUrl );
                            Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivityEvent.class);
                            intent.putExtra("url",list.get(position).getImage());
                            intent.putExtra("type",list.get(position).getType());
                            Log.d(TAG, "Video из базы ImageViewerActivityEvent: " + intent );
                            holder.itemView.getContext().startActivity(intent);
                        }
                    }
                });
            }

            else if (type.equals("pdf")) {
                ((MessageOutViewHolder) holder).messageTV.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv2.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).mImage.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).timeTv4.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).go_video_message.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).playBtn.setVisibility(View.GONE);
                ((MessageOutViewHolder) holder).username3.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).timeTv3.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).tvFileName.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).cv_message_container4.setVisibility(View.VISIBLE);
                ((MessageOutViewHolder) holder).file_type_layout.setVisibility(View.VISIBLE);

                ((MessageOutViewHolder) holder).cv_message_container4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Pdf из базы: " + pdfUrl );
                    }
                });
            }
        }
    }

    /**
     * One row per list entry; an empty list yields zero rows and no calls to onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the entry's messageType unchanged; RecyclerView passes it to onCreateViewHolder as
     * viewType and also keeps recycled holders of different view types in separate pools, so an In
     * holder is never handed to an Out row.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).messageType;
    }

    /**
     * Scratch fields reused by MessageInViewHolder.bind for the parsed HTML and its rebuilt copy;
     * each bind overwrites them before use, so they carry nothing between rows.
     */
    private Spanned spannedText;
    private Spannable reversedText;

    /**
     * Holder for incoming rows; it looks up every view of all four content groups once, so
     * onBindViewHolder can switch groups by visibility alone without inflating again.
     */
    private class MessageInViewHolder extends RecyclerView.ViewHolder {

        TextView messageTV, timeTv, timeTv2, timeTv3, timeTv4;
        TextView username;
        TextView username2;
        TextView username3;
        TextView username4;
        TextView tvFileName;
        ImageView mImage, playBtn, go_video_message;
        RelativeLayout cv_message_container4;
        LinearLayout file_type_layout;

        /**
         * Runs once per inflated row; RecyclerView then reuses the holder for many positions,
         * which is why bind and the type branches reset every text and visibility on each bind.
         */
        MessageInViewHolder(View itemView) {
            super(itemView);
            // The left layout must define every id looked up here; a missing id leaves the field
            // null and the later setText or setVisibility call throws a NullPointerException.
            messageTV = itemView.findViewById(R.id.message_text);
            username = itemView.findViewById(R.id.username);
            username2 = itemView.findViewById(R.id.username2);
            username3 = itemView.findViewById(R.id.username3);
            username4 = itemView.findViewById(R.id.username4);
            // Selectable text lets the user long-press the message and select it for copying.
            messageTV.setTextIsSelectable(true);
            mImage = itemView.findViewById(R.id.images);
            timeTv = itemView.findViewById(R.id.timeTv);
            timeTv2 = itemView.findViewById(R.id.timeTv2);
            timeTv3 = itemView.findViewById(R.id.timeTv3);
            timeTv4 = itemView.findViewById(R.id.timeTv4);
            playBtn = itemView.findViewById(R.id.playBtn);
            go_video_message = itemView.findViewById(R.id.go_video_message);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            cv_message_container4 = itemView.findViewById(R.id.cv_message_container4);
            file_type_layout = itemView.findViewById(R.id.file_type_layout);

        }

        /**
         * Fills all four username and time views with the same values so whichever group the
         * branch shows already has them, and stores type, mediaUrl and pdfUrl for the branch in
         * onBindViewHolder.
         */
        @SuppressLint("SetTextI18n")
        void bind(int position) {
            // Reads the entry fresh from the list on each bind, so the holder keeps no reference
            // to an earlier entry.
            ChatModelEvent messageModel = list.get(position);
            // The message is parsed as HTML and rebuilt by revertSpanned; for example "<b>Hi</b>"
            // becomes the text "Hi" with one bold span covering characters 0 to 2.
            spannedText = Html.fromHtml(messageModel.message);
            reversedText = revertSpanned(spannedText);
            messageTV.setText(reversedText);
            username.setText(messageModel.username);
            username2.setText(messageModel.username);
            username3.setText(messageModel.username);
            username4.setText(messageModel.username);
            tvFileName.setText(messageModel.fileName);
            // type must be set here because onBindViewHolder reads it immediately after bind
            // returns to choose the view group.
            type = messageModel.type;
            timeTv.setText(messageModel.dTime);
            timeTv2.setText(messageModel.dTime);
            timeTv3.setText(messageModel.dTime);
            timeTv4.setText(messageModel.dTime);
            // mediaUrl takes the entry's image field for both image and video rows, and pdfUrl
            // takes puthPdf.
            mediaUrl = messageModel.image;
            pdfUrl = messageModel.puthPdf;
        }

    }

    /**
     * Holder for outgoing rows with the same view ids as the incoming holder, looked up from the
     * right-side layout.
     */
    private class MessageOutViewHolder extends RecyclerView.ViewHolder {

        TextView messageTV, timeTv, timeTv2, timeTv3, timeTv4;
        TextView username;
        TextView username2;
        TextView username3;
        TextView username4;
        TextView tvFileName;
        ProgressBar progressBar;

        ImageView mImage, playBtn, go_video_message;
        RelativeLayout cv_message_container4;
        LinearLayout file_type_layout;

        MessageOutViewHolder(View itemView) {
            super(itemView);

            messageTV = itemView.findViewById(R.id.message_text);
            messageTV.setTextIsSelectable(true);
            username = itemView.findViewById(R.id.username);
            username2 = itemView.findViewById(R.id.username2);
            username3 = itemView.findViewById(R.id.username3);
            username4 = itemView.findViewById(R.id.username4);
            mImage = itemView.findViewById(R.id.images);
            timeTv = itemView.findViewById(R.id.timeTv);
            timeTv2 = itemView.findViewById(R.id.timeTv2);
            timeTv3 = itemView.findViewById(R.id.timeTv3);
            timeTv4 = itemView.findViewById(R.id.timeTv4);
            playBtn = itemView.findViewById(R.id.playBtn);
            go_video_message = itemView.findViewById(R.id.go_video_message);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            cv_message_container4 = itemView.findViewById(R.id.cv_message_container4);
            file_type_layout = itemView.findViewById(R.id.file_type_layout);

        }

        /**
         * Same as the incoming bind except that the message is set as a plain string with no HTML
         * parsing, so any markup in an outgoing message shows as literal characters.
         */
        @SuppressLint("SetTextI18n")
        void bind(int position) {
            ChatModelEvent messageModel = list.get(position);
            messageTV.setText(messageModel.message);
            username.setText(messageModel.username);
            username2.setText(messageModel.username);
            username3.setText(messageModel.username);
            username4.setText(messageModel.username);
            tvFileName.setText(messageModel.fileName);
            type = messageModel.type;
            timeTv.setText(messageModel.dTime);
            timeTv2.setText(messageModel.dTime);
            timeTv3.setText(messageModel.dTime);
            timeTv4.setText(messageModel.dTime);
            mediaUrl = messageModel.image;
            Log.d(TAG, "Video из базы mediaUrl: " + mediaUrl );
            pdfUrl = messageModel.puthPdf;
        }
    }

    /**
     * Builds a new Spannable holding the plain characters of stext and re-attaches each of its
     * spans with the same start, end and flags, walking the span array from last to first.
     * getSpans with Object.class returns every span kind, so no style is dropped. Example: spans
     * [bold 0-5, link 2-8] are set link first, then bold, so the copy has the same text and ranges
     * with the attach order reversed.
     */
    final Spannable revertSpanned(Spanned stext) {
        Object[] spans = stext.getSpans(0, stext.length(), Object.class);
        // toString drops the span objects and keeps only the characters; the offsets stay valid
        // because the character sequence is the same length as stext.
        Spannable ret = Spannable.Factory.getInstance().newSpannable(stext.toString());

        // With a null or empty span array the loop is skipped and the unstyled copy is returned.
        if (spans != null && spans.length > 0) {
            // Iterating from the end attaches the last span first, so spans over the same range
            // sit in the opposite order in ret.
            for (int i = spans.length - 1; i >= 0; i--) {
                // Start, end and flags are read from stext because each span object's positions
                // are recorded there; ret receives them unchanged.
                ret.setSpan(spans[i],
                        stext.getSpanStart(spans[i]),
                        stext.getSpanEnd(spans[i]),
                        stext.getSpanFlags(spans[i]));
            }
        }

        return ret;
    }
}

/*
 * RecyclerView adapter that shows each string of a list as one row. On bind, the row's text is set
 * from the string at that position.
 */
package app.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    public List<String> messages;

    public MessageAdapter(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null. Changes to it show only after the
        // adapter is notified.
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself
        // and the row's layout params fit the parent.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.messageText.setText(messages.get(position));
    }

    public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout container;
        public TextView messageText;

        public MessageHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llGeneral);
            messageText = (TextView) itemView.findViewById(R.id.lblMessage);
            // The container gets a click listener whose handler is empty, so taps on a row are
            // caught but change nothing.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}

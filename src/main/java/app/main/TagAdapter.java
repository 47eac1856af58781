/*
 * RecyclerView adapter that lists a fixed array of tags and tracks which ones are selected. The
 * selection starts from a comma-separated string. Each bound row gets a highlighted or plain
 * background from that list, and TagClickListener toggles entries through addTag and removeTag.
 * savedTags and selectedTags point to the same list object, so a change through either name is
 * seen by both.
 */
package app.main;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {
    public String[] tags;
    public List<String> selectedTags;
    public List<String> savedTags;

    public TagAdapter(String[] tags, String selectedTags) {
        Log.d("ASD:","LanguageAdapter: ");
        this.tags = tags;
        this.selectedTags = new ArrayList<>();
        // For example, "a,b" gives [a, b], "a" gives [a] and "" gives an empty list. split drops
        // trailing empty pieces, so "a," gives [a]. The split result is copied into an ArrayList
        // so that add and remove work on it.
        if(selectedTags.contains(","))
            this.selectedTags = new ArrayList<>(Arrays.asList(selectedTags.split(",")));
        else if (!selectedTags.isEmpty())
            this.selectedTags.add(selectedTags);
        // An alias, not a copy. Edits made through savedTags change selectedTags too.
        savedTags=this.selectedTags;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params on the row's root are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_l_tag, null);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TagHolder tagHolder = (TagHolder) holder;
        tagHolder.tagText.setText(tags[position]);

        if (selectedTags != null) {
            if(selectedTags.contains(tags[position])) {
                tagHolder.tagText.setBackgroundResource(R.drawable.followbutton);
            }
            else{
                tagHolder.tagText.setBackgroundResource(R.drawable.mtag_item);
            }

        }
        // A new listener is made on every bind, holding this row's position and holder.
        tagHolder.tagText.setOnClickListener(new TagClickListener(this,position,tagHolder));
    }
    void removeTag(int position) {
        try {
            // remove(Object) takes out only the first matching entry. The catch covers a position
            // outside the tags array.
            savedTags.remove(tags[position]);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void addTag(int position) {
        try {
            // No duplicate check is made here. The click listener adds only after contains() has
            // returned false.
            savedTags.add(tags[position]);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

    /**
     * Holds the single text view that shows the tag and carries the selection background.
     */
    public class TagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public TagHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }


}

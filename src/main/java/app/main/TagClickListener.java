/*
 * Click handler for one tag row. It toggles the tag at its stored position in the adapter's
 * selection and sets that row's background to match, without notifying the adapter.
 */
package app.main;

import android.view.View;

import com.AlnoLix.statussaver.status.R;

public class TagClickListener implements View.OnClickListener {
    public final TagAdapter tagAdapter;
    public final int position;
    public final TagAdapter.TagHolder holder;

    public TagClickListener(TagAdapter tagAdapter, int position, TagAdapter.TagHolder holder) {

        this.tagAdapter = tagAdapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The check reads selectedTags while the edits go through savedTags. Because they are one
        // list, the check reflects earlier clicks.
        if (tagAdapter.selectedTags.contains(tagAdapter.tags[position])) {
            tagAdapter.removeTag(position);
            holder.tagText.setBackgroundResource(R.drawable.mtag_item);

        } else {
            tagAdapter.addTag(position);
            holder.tagText.setBackgroundResource(R.drawable.followbutton);
        }
    }
}

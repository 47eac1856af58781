/*
 * Shows posts from a list of JSON objects as cells with a thumbnail and a download count. Tapping
 * a cell copies the whole list into SocialApi.jsonItems and opens the details screen at that
 * position, tagged "main" and carrying the page number given at construction. Listeners are set
 * again on each bind that reaches the end.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.social.SocialApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Held by reference; its size is the item count and the whole list is handed to the details
     * screen on a tap.
     */
    public List<JSONObject> items;
    /**
     * Only forwarded to the details screen as the "page" extra.
     */
    public int page = 0;

    public SharedPreferences preferences;


    public PostListAdapter(Activity c, List<JSONObject> items, int page) {
        this.activity = c;
        this.items = items;
        this.page = page;
        preferences = c.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the inflater does not apply the root's layout_*
        // attributes.
        View mainGroup = inflater.inflate(R.layout.list_item_sample, null);
        RecyclerView.ViewHolder mainHolder = new PostViewHolder(mainGroup);
        return mainHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PostViewHolder holder = (PostViewHolder) viewHolder;
        final JSONObject o;
        try {
            o = items.get(position);
            // A null entry is skipped, so the recycled cell keeps the content and listeners of its
            // earlier post.
            if (o != null) {
                // optString gives "" when "downloads" is missing, which clears the count instead
                // of throwing.
                holder.saveCountText.setText(o.optString("downloads"));
                RequestManager requestManager = Glide.with(holder.itemView);
                // opt returns the raw value, or null when the key is absent, and it is handed to
                // Glide as the request model whatever its JSON type.
                Object thumbnail = o.opt("thumbnail");
                // the request model is set on the builder directly
                RequestBuilder<Drawable> request = requestManager.asDrawable();
                request.load(thumbnail);
                request.into(holder.imageView);
                // getString turns a null or a number into its text, so a post of another shape
                // still binds.
                String url = o.getString("image");
                String id = o.optString("user_id");

                // A missing "name" throws after the count and thumbnail are set, leaving this
                // cell's listeners from its earlier bind.
                String name = o.getString("name");
                holder.profileImage.setOnClickListener(new ProfileTapListener(id, name));
                // The position is fixed at bind time and used as the index into items when the
                // cell is tapped.
                holder.itemView.setOnClickListener(new PostOpenListener(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PostOpenListener implements View.OnClickListener {

        private final int position;

        public PostOpenListener(final int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Intent in = new Intent(activity, OpenPostDetailsActivity.class);
            in.putExtra("pos", position);
            in.putExtra("name", "main");
            in.putExtra("page", page);
            // Cleared before addAll so the shared list equals items and "pos" indexes the tapped
            // post.
            SocialApi.jsonItems.clear();
            SocialApi.jsonItems.addAll(items);
            activity.startActivity(in);
        }

    }

    public class ProfileTapListener implements View.OnClickListener {

        public ProfileTapListener(String userId, String name) {
        }

        public void onClick(View v) {
            String userId = preferences.getString("user_id", "");
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, profileImage;
        public TextView saveCountText;

        public PostViewHolder(View itemView) {

            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            profileImage = (ImageView) itemView.findViewById(R.id.iv_profile);
            saveCountText = (TextView) itemView.findViewById(R.id.tv_save);

        }
    }


}

/*
 * Binds each category JSON object to a row that shows its name, with every '#' removed, and a
 * strip of thumbnails, one for each entry of its "images" array. Tapping a thumbnail copies that
 * category's whole image list into SocialApi.jsonItems and SocialApi.tagId, then opens the post
 * details screen at the tapped index. The see-more button opens the category's own post list,
 * passing the category id and the cleaned name. The adapter keeps a reference to the caller's
 * list, and a JSON error during a bind is printed and ends that bind partway.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.Activity.CategoryPostActivity;
import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.social.SocialApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, and getItemCount and onBindViewHolder read it directly, so the caller
     * must notify the adapter after changing the list.
     */
    public ArrayList<JSONObject> categories;
    public Context context;

    public CategoryAdapter(Context c, ArrayList<JSONObject> o) {

        this.context = c;
        this.categories = o;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the inflater does not apply the layout_* attributes of
        // the row's root.
        View mainGroup = mInflater.inflate(R.layout.adapter_category, null);
        RecyclerView.ViewHolder mainHolder = new CategoryViewHolder(mainGroup);
        return mainHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        final JSONObject data = categories.get(position);

        try {

            // getString throws when "categories" is missing, which jumps to the catch below; a
            // recycled row then keeps the name and thumbnails of its previous category.
            String categoryName = data.getString("categories");

            // Every '#' is removed, for example "#Love#" becomes "Love". The see-more listener
            // receives this cleaned name.
            if (categoryName.contains("#")) {
                categoryName = categoryName.replace("#", "");
            }

            final String cat_id = data.getString("cat_id");


            holder.categoryNameText.setText(categoryName);

            JSONArray items = data.getJSONArray("images");


            // Holders are recycled, so without clearing the strip first, thumbnails from earlier
            // categories would pile up in front of this category's thumbnails.
            holder.imagesContainer.removeAllViews();

            // Built once per bind and shared by every thumbnail listener in the row, so each tap
            // hands over the full category list and only its own index differs.
            final ArrayList<JSONObject> items1 = new ArrayList<>();
            for (int k = 0; k < items.length(); k++) {
                items1.add(items.getJSONObject(k));
            }
            // Set once before the thumbnails, so a category with an empty image array replaces a
            // recycled row's listener too.
            holder.seeMoreButton.setOnClickListener(new SeeMoreClickListener(cat_id, categoryName));
            for (int i = 0; i < items.length(); i++) {

                LayoutInflater inflater = LayoutInflater.from(context);
                View inflatedLayout = inflater.inflate(R.layout.category_layout, null);
                final ImageView image = (ImageView) inflatedLayout.findViewById(R.id.iv_post);
                final CircularImageView play_btn = (CircularImageView) inflatedLayout.findViewById(R.id.iv_play);

                // A malformed entry throws here; thumbnails already added stay in the strip and
                // the later entries are dropped.
                JSONObject wallpaper = items.getJSONObject(i);
                String image_url = wallpaper.getString("image");

                play_btn.setVisibility(View.GONE);
                // An entry ending in ".mp4" is shown by its "thumbnail" URL with the play badge,
                // so "a/b.mp4" loads its thumbnail while "a/b.jpg" loads itself.
                if (image_url.endsWith(".mp4")) {
                    image_url = wallpaper.getString("thumbnail");
                    play_btn.setVisibility(View.VISIBLE);
                }

                Glide.with(context).load(image_url).into(image);

                // i indexes both items and items1, so the details screen opens on the thumbnail
                // that was tapped.
                inflatedLayout.setOnClickListener(new CategoryPostClickListener(i, cat_id, items1));
                holder.imagesContainer.addView(inflatedLayout);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public int getItemCount() {

        return this.categories.size();

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imagesContainer;
        public ImageView seeMoreButton;
        public TextView categoryNameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imagesContainer = (LinearLayout) itemView.findViewById(R.id.ll_addview);
            seeMoreButton = (ImageView) itemView.findViewById(R.id.iv_seemore);
            categoryNameText = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }

    /**
     * Carries the tapped index, the category id and the row's entry list, all fixed at bind time,
     * to the details screen.
     */
    public class CategoryPostClickListener implements View.OnClickListener {

        private final String categoryId;
        private final int position;
        private final List items;

        public CategoryPostClickListener(final int position, String categoryId, List items) {
            this.categoryId = categoryId;
            this.position = position;
            this.items = items;
        }

        public void onClick(View v) {

            // The details screen reads its posts from SocialApi.jsonItems and the category id from
            // SocialApi.tagId. Both are overwritten here before launch.
            Intent in = new Intent(context, OpenPostDetailsActivity.class);
            // "pos" is an index into the list that is placed in SocialApi.jsonItems below.
            in.putExtra("pos", position);
            in.putExtra("name", "cat1");
            // The list is cleared before addAll so that entries from a list opened earlier cannot
            // sit ahead of this category's entries and shift what "pos" points at.
            SocialApi.jsonItems.clear();
            SocialApi.tagId = categoryId;
            SocialApi.jsonItems.addAll(items);
            context.startActivity(in);

        }
    }

    /**
     * Opens the category's full post list using the id and the '#'-free name that were captured at
     * bind time.
     */
    public class SeeMoreClickListener implements View.OnClickListener {

        private final String categoryId;
        private final String categoryName;

        public SeeMoreClickListener(String categoryId, String categoryName) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }

        public void onClick(View v) {
            Intent mIntent = new Intent(context, CategoryPostActivity.class);
            mIntent.putExtra("cat_id", categoryId);
            mIntent.putExtra("name", categoryName);
            context.startActivity(mIntent);
        }
    }

}

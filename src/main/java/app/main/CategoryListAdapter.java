/*
 * Binds a JSONArray of categories to cells that show "cat_name" and load "cat_image" through
 * Glide. A tap builds an intent for the category post screen and stores it in the hosting
 * MyStatusFragment's targetIntent. With an app controller present, it asks that controller's
 * component to show an ad with a RetryListener for the fragment. Without a controller, it calls
 * the fragment's changeFragment at once. onClick casts the listener passed in to AdapterListener
 * and reaches the fragment through its callback; if that listener is null, taps do nothing.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.Activity.CategoryPostActivity;
import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.AppController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.mystatus.ui.AdapterListener;
import app.mystatus.ui.RetryListener;
import app.mystatus.ui.MyStatusFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; its length is the item count, so the caller must notify the adapter after
     * changing it.
     */
    public JSONArray categories;
    public Activity activity;
    public CategoryClickListener listener;

    public CategoryListAdapter(Activity activity, JSONArray categories, CategoryClickListener listener) {

        this.activity = activity;
        this.categories = categories;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the cell gets the parent's
        // layout params and RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_category, parent, false);
        return new CategoryListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryListHolder holder = (CategoryListHolder) viewHolder;
        try {
            // A missing "cat_id" or "cat_name" throws and skips the rest of the bind, so the
            // recycled cell keeps the title, image and listener of its previous category.
            final JSONObject data = categories.getJSONObject(position);
            final String id = data.getString("cat_id");
            final String name = data.getString("cat_name");

            holder.titleText.setText(name);
            // optString returns "" for a missing key, so a category without an image takes the
            // else branch instead of throwing.
            String image = data.optString("cat_image");

            // An empty or missing image string shows the loading drawable, so a recycled row never
            // keeps another category's image.
            if (image.length() != 0) {
                Log.d("CSD", "onBindViewHolder:cat image " + image + " " + activity.getLocalClassName());
                // Glide.with(activity) ties the request to the activity's lifecycle.
                RequestManager requestManager = Glide.with(activity);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.loading);
                // merge the options into the request manager's defaults
                synchronized (requestManager) {
                    requestManager.applyDefaultRequestOptions(options);
                }
                RequestBuilder<Drawable> request = requestManager.asDrawable();
                request.load(image);
                request.into(holder.categoryImage);
            } else {
                holder.categoryImage.setImageResource(R.drawable.loading);
            }

            // Replaced on every successful bind, so a recycled cell's tap opens the category it
            // currently shows.
            holder.itemView.setOnClickListener(new CategoryOpenListener(name, id));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return categories.length();
    }

    /**
     * Declares no methods; onClick needs the concrete object to be an AdapterListener.
     */
    public interface CategoryClickListener {
    }

    public class CategoryListHolder extends RecyclerView.ViewHolder {

        public ImageView categoryImage;
        public TextView titleText;

        public CategoryListHolder(View v) {
            super(v);
            categoryImage = (ImageView) v.findViewById(R.id.iv_cat);
            titleText = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    public class CategoryOpenListener implements View.OnClickListener {

        private final String categoryName;
        private final String categoryId;

        public CategoryOpenListener(String name, String id) {
            this.categoryName = name;
            this.categoryId = id;
        }

        public void onClick(View v) {
            // The field is read once into a local so the null check and the cast act on the same
            // reference.
            CategoryClickListener current = listener;
            if (current != null) {
                AdapterListener handler = (AdapterListener) current;
                new Bundle().putString("Catego", categoryName);
                // Both the intent's context and the fragment come through
                // handler.callback.fragment, so a null anywhere on that path throws from onClick.
                Intent mIntent = new Intent(handler.callback.fragment.activity, CategoryPostActivity.class);
                mIntent.putExtra("cat_id", categoryId);
                mIntent.putExtra("name", categoryName);
                MyStatusFragment fragment = handler.callback.fragment;
                // The intent is parked on the fragment so it can be started either after the
                // interstitial's callback or directly when there is no app controller.
                fragment.targetIntent = mIntent;
                // Each tap overwrites targetIntent, so a second tap made while an ad is still
                // pending replaces the first tap's intent.
                if (AppController.getInstance() != null) {
                    AppController.getInstance().getComponent().showAd(fragment.getActivity(), new RetryListener(fragment));
                } else {
                    fragment.changeFragment();
                }
            }
        }
    }
}

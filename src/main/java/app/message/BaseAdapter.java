/*
 * Empty generic base for RecyclerView adapters. The VH parameter is not passed on to the
 * superclass type.
 */
package app.message;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}

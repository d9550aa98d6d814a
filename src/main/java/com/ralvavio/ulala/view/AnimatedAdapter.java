/*
 * Wraps another RecyclerView adapter and forwards item count, view types, ids, holder creation,
 * binding and recycling to it, adding an entrance animation when items are bound. Subclasses
 * supply the animators for each item view through getAnimators. Observers are registered on both
 * this adapter and the wrapped one, so change notifications raised by the wrapped adapter reach
 * the RecyclerView directly. Binding tracks the highest animated position so that items animate
 * once, as they first scroll into view.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class AnimatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
  private int animationDuration = 300;
  private Interpolator interpolator = new AccelerateDecelerateInterpolator();
  /**
   * Highest adapter position animated so far; -1 means none yet, so position 0 animates on its
   * first bind.
   */
  private int lastPosition = -1;
  private boolean animateFirstOnly = true;

  public AnimatedAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter)
  {
    this.wrappedAdapter = adapter;
  }

  @Override
  public int getItemCount()
  {
    return wrappedAdapter.getItemCount();
  }

  @Override
  public int getItemViewType(int position)
  {
    return wrappedAdapter != null ? wrappedAdapter.getItemViewType(position) : 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return wrappedAdapter.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
  {
    super.registerAdapterDataObserver(observer);
    // Without this, the RecyclerView would not hear about notifyDataSetChanged or item change
    // calls made on the wrapped adapter.
    wrappedAdapter.registerAdapterDataObserver(observer);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder)
  {
    wrappedAdapter.onViewRecycled(holder);
    super.onViewRecycled(holder);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    wrappedAdapter.onBindViewHolder(holder, position);
    final int adapterPosition = holder.getAdapterPosition();
    // animate only items not shown before; reset already shown ones
    if (!animateFirstOnly || adapterPosition > lastPosition)
    {
      for (Animator anim : getAnimators(holder.itemView))
      {
        anim.setDuration(animationDuration).start();
        anim.setInterpolator(interpolator);
      }
      lastPosition = adapterPosition;
    }
    else
    {
      // A recycled view may still carry the half-finished transform of an earlier animation, so it
      // is put back to its plain state.
      ViewResetHelper.resetTransform(holder.itemView);
    }
  }

  protected abstract Animator[] getAnimators(View view);

  @Override
  public long getItemId(int position)
  {
    return wrappedAdapter.getItemId(position);
  }

  @Override
  public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
  {
    super.unregisterAdapterDataObserver(observer);
    wrappedAdapter.unregisterAdapterDataObserver(observer);
  }
}

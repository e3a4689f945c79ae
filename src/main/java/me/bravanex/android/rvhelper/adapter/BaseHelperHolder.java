/*
 * Row holder that keeps the item and position from its last bind and turns item and child-view
 * clicks into listener calls that receive them. The adapter attaches the listeners once, when it
 * creates the holder. bind refreshes the stored data each time the holder is reused, and the
 * callbacks read that data at click time.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public abstract class BaseHelperHolder<T> extends RecyclerView.ViewHolder {

    protected int mPosition;
    protected T mData;
    private int mBindAdapterPosition = RecyclerView.NO_POSITION;

    public BaseHelperHolder(View itemView) {
        super(itemView);
    }

    void setOnItemClickListener(@NonNull OnItemClickListener<T> onItemClickListener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onItemClickListener.onItemClick(currentPosition(), mData, v);
            }
        });
    }

    void setOnItemLongClickListener(@NonNull OnItemLongClickListener<T> onItemLongClickListener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // The listener's return value goes back to Android: true consumes the long press,
                // and false lets a click follow it.
                return onItemLongClickListener.onItemLongClick(currentPosition(), mData, v);
            }
        });
    }

    void setOnItemChildClickListener(@NonNull OnItemChildClickListener<T> onItemChildClickListener, @IdRes @NonNull int... childIds) {
        for (int childId : childIds) {
            View childView = itemView.findViewById(childId);
            // Ids missing from this layout are skipped without error, so one id list can cover
            // rows whose layouts lack some of those views.
            if (childView == null) {
                continue;
            }
            childView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onItemChildClickListener.onItemChildClickListener(currentPosition(), mData, v);
                }
            });
        }
    }

    void setOnItemChildLongClickListener(@NonNull OnItemChildLongClickListener<T> onItemChildLongClickListener, @IdRes @NonNull int... childIds) {
        for (int childId : childIds) {
            View childView = itemView.findViewById(childId);
            if (childView == null) {
                continue;
            }
            childView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    return onItemChildLongClickListener.onItemChildLongClickListener(currentPosition(), mData, v);
                }
            });
        }
    }

    protected void bind(int position, T data) {
        // mPosition is the position at bind time; callbacks shift it by how far the row has moved
        // in the adapter since then.
        this.mPosition = position;
        this.mData        = data;
        // Recorded as the base for currentPosition. If it is NO_POSITION, currentPosition falls
        // back to mPosition alone.
        this.mBindAdapterPosition = getAdapterPosition();
    }

    private int currentPosition() {
        int adapterPosition = getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION || mBindAdapterPosition == RecyclerView.NO_POSITION) {
            return mPosition;
        }
        // Example: bound at position 3 while the adapter position was also 3, then two rows
        // inserted above, making it 5. The result is 3 + 5 - 3 = 5.
        return mPosition + adapterPosition - mBindAdapterPosition;
    }
}

/*
 * Common base type for the list items that BaseMutilItemAdapter accepts.
 */
package lannelix.en.jj3q.three.down.custom;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public abstract class BaseMultiItemEntity implements MultiItemEntity {
}

// Stands in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener), a UI library that no registry serves.
package com.bigkoo.convenientbanner.listener;

/**
 * Told which item of the page list was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

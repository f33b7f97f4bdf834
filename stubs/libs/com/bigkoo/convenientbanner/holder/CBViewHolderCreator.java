// Stands in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder), a UI library that no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each page the banner shows.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}

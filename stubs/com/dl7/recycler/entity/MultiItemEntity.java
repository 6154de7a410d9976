// Stand-in for dl7 recycler's MultiItemEntity (com.dl7.recycler.entity), written from the app's calls.
package com.dl7.recycler.entity;

public interface MultiItemEntity {

    int getItemType();
}

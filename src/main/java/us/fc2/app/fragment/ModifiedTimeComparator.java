/*
 * Orders files newest first by last-modified time: a file modified later sorts before an older
 * one, and equal times compare as 0.
 */
package us.fc2.app.fragment;

import java.io.File;
import java.util.Comparator;

class ModifiedTimeComparator implements Comparator<File> {
    final FileListFragment fragment;

    ModifiedTimeComparator(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File lhs, File rhs) {
        return compareByModified(lhs, rhs);
    }

    /** 更新日時の新しい順に並べる */
    public int compareByModified(File lhs, File rhs) {
        return lhs.lastModified() == rhs.lastModified() ? 0
                : lhs.lastModified() < rhs.lastModified() ? 1 : -1;
    }
}

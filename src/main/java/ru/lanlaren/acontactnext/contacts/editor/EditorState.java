/*
 * What the editor knows about the contact being edited, kept in memory by the host activity: the
 * view showing its raw contacts, its display name, and whether a photo or video is stored, added
 * or deleted during this edit.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.view.View;

public class EditorState {
    public View rawContactsView;
    public String displayName;
    public boolean hasPhoto;
    public boolean photoAdded;
    public boolean photoDeleted;
    public boolean hasVideo;
    public boolean videoAdded;
    public boolean videoDeleted;
    public long[] joinRawContactIds;
}

/*
 * Group picker listener that keeps the GroupMembershipView it is bound to in a final field.
 */
package app.editor;

import app.groups.GroupPicker;
import ru.lanlaren.acontactnext.contacts.editor.GroupMembershipView;

public class GroupMembershipListener implements GroupPicker.Listener {

    public final GroupMembershipView membershipView;

    public GroupMembershipListener(GroupMembershipView groupMembershipView) {
        this.membershipView = groupMembershipView;
    }
}

/*
 * Editor state of the compact editor screen.
 */
package ru.lanlaren.acontactnext.contacts.editor;

public class CompactEditorState extends EditorState {
}

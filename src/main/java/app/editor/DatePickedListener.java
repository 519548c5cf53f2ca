/*
 * Stores the event field view, a show-date flag, the field's data kind and a date string in final
 * fields, for use as a date picker's date-set listener.
 */
package app.editor;

import app.kind.DataKind;
import ru.lanlaren.acontactnext.contacts.datepicker.DatePickerDialog;
import ru.lanlaren.acontactnext.contacts.editor.EventFieldEditorView;

public class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    public final EventFieldEditorView eventView;
    public final boolean showDate;
    public final DataKind contactData;
    public final String dateString;

    public DatePickedListener(EventFieldEditorView eventFieldEditorView, boolean showDate, DataKind contactData, String dateString) {
        this.eventView = eventFieldEditorView;
        this.showDate = showDate;
        this.contactData = contactData;
        this.dateString = dateString;
    }
}

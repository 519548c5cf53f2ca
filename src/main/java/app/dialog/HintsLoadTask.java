package app.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.files.ActionListener;
import app.model.EventRecord;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.settings.ContactUtils;
import toast.ToastMaker;
import app.ui.EventsToast;
import app.ui.SpeedDialItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ui.EventsToastDialogs;
import ru.lanlaren.acontactnextdonateedition.R;

/** {@link AsyncTask} для загрузки и показа подсказок. */
public class HintsLoadTask extends AsyncTask<Long, Void, Object>
{
	public Activity context;	/**< Активность, в которой показываются подсказки. */
	public ActionListener listener = null;	/**< Указатель на слушатель действий пользователя. */
	public Object callbackData = null;	/**< Указатель на данные, переданные в функцию обратного вызова. */
	public boolean markRead, showReadTips, showAsDialog;	/**< {@code true}, если нужно пометить все записи как прочитанные. {@code true}, если показывать прочитанные подсказки. {@code true}, если нужно выводить список подсказок одним сообщением. */
	public long categoryFilter;	/**< Фильтр подсказок по категории (-1 - не использовать). */
	public long idFilter;	/**< Фильтр подсказок по идентификатору подсказки (-1 - не использовать). */
	public NullSafePreferences prefs;	/**< Внутренние настройки приложения. */
    public String dialogTitle;	/**< Диалоговое окно: заголовок. */
    public List<Long> shownHintIds;	/**< Итоговый список номеров просмотренных подсказок. */
    public List<Long> shownHintIdsSnapshot;	/**< Массив для запоминания того, какие подсказки имеют статус "новые". */
    public String categoryTitle;	/**< Диалоговое окно: заголовок категории. */

    /** Показывает сообщение о подсказках, если не включён показ прочитанных подсказок.
	 * @param task Задача загрузки подсказок.
	 * @param showfirst {@code true} - сообщение о показе всех подсказок, иначе - о пометке подсказок как прочитанных. */
	public static void showTipsDialog(HintsLoadTask task, boolean showfirst)
	{
		if (!task.showReadTips)
		{
			StringBuilder s = new StringBuilder ();
	    	s.append ("<h1>").append (task.dialogTitle).append ("</h1>");	// Заголовок сообщения
	    	s.append (task.context.getString (showfirst ? R.string.tips_show_all_tips : R.string.tips_marked_as_readed).replace ("\n", "<br>")).append ("<br><br>");	// Текст сообщения
	    	ToastMaker.makeText (task.context, Html.fromHtml (s.toString ()), Toast.LENGTH_LONG).toast.show ();
		}
	}

    /** Конструктор. */
    public HintsLoadTask (Activity activity, ActionListener al, Object callBackData)
    {
    	markRead = false;
    	showReadTips = false;
    	categoryFilter = -1L;
    	idFilter = -1L;
    	showAsDialog = false;
    	shownHintIds = new ArrayList<Long> ();
    	shownHintIdsSnapshot = new ArrayList<Long> ();
    	context = activity;
    	prefs = new NullSafePreferences (context);
    	dialogTitle = context.getString (R.string.tips);
    	categoryTitle = "";
    	listener = al;
    	callbackData = callBackData;
    }

    /** Получение списка подсказок.
     * @param params [0] Флаг - пометить все записи как "прочитанные". [1] Фильтр записей по категории. [2] Флаг вывода одним сообщением. [3] Фильтр по идентификатору подсказки. [4] Флаг показа прочитанных подсказок.
     * @return Массив подсказок. */
	@SuppressWarnings("unchecked")
	@Override
    public Object doInBackground (Long... params)
	{
    	if (params.length > 0) markRead = (params[0] == 1);
    	if (params.length > 1) categoryFilter = params[1];
    	if (params.length > 2) showAsDialog = (params[2] == 1);
    	if (params.length > 3) idFilter = params[3];
    	if (params.length > 4) showReadTips = (params[4] == 1);
    	try	// Читаем список ранее показанных подсказок
    	{
	    	FileInputStream fis = new FileInputStream (ContactUtils.getDataFilePath ("hints.dat"));
	    	try
	    	{
		    	ObjectInputStream in = new ObjectInputStream (fis);
		    	shownHintIds = (ArrayList<Long>) in.readObject ();
	    	}
	    	finally
	    	{
		    	fis.close ();
	    	}
    	}
		catch (Exception e)
		{
			Log.e ("GetHints", e.toString ());
		}
    	for (long l : shownHintIds) shownHintIdsSnapshot.add (l);	// Запоминаем первоначальные значения
		if ((int) categoryFilter != -1)	// Пометим для вывода заголовок диалога со списком подсказок
		{
			switch ((int) categoryFilter)
			{
				case 0: categoryTitle = context.getString (R.string.subsystem_tips_title); break;	// По работе с программой
				case 1: categoryTitle = context.getString (R.string.full_text_search_title); break;	// Полнотекстовый поиск
				case 2: categoryTitle = context.getString (R.string.dialpad_tips_title); break;	// Номеронабиратель
				case 3: categoryTitle = context.getString (R.string.helpful_clues); break;	// Особенности
			}
		}
		else categoryTitle = context.getString (R.string.all_tips);
    	ArrayList<EventRecord> tips = new ArrayList<EventRecord> ();	// Все подсказки
    	tips.add (new EventRecord (true, 2L, 0, context.getString (R.string.dialpad_tips_summary), 2L, context.getString (R.string.dialpad_tips_title)));
    	tips.add (new EventRecord (true, 3L, 0, context.getString (R.string.search_t9_tips_summary), 2L, context.getString (R.string.search_t9_tips_title)));
    	tips.add (new EventRecord (true, 1L, 0, context.getString (R.string.full_text_search_summary), 1L, context.getString (R.string.full_text_search_title)));
    	
    	tips.add (new EventRecord (true, 4L, 0, context.getString (R.string.helpful_clues_dialog_whats_new), 3L, context.getString (R.string.about_program_change_log_title)));
    	tips.add (new EventRecord (true, 5L, 0, context.getString (R.string.helpful_clues_dialog_initial_setup), 3L, context.getString (R.string.initial_setting)));
    	tips.add (new EventRecord (true, 6L, 0, context.getString (R.string.voice_search_tips_summary), 3L, context.getString (R.string.voice_search_tips_title)));
    	tips.add (new EventRecord (true, 7L, 0, context.getString (R.string.speed_dial_add_delete_summary), 3L, context.getString (R.string.speed_dial_screen_title)));
    	
    	ArrayList<EventRecord> tmp = new ArrayList<EventRecord> ();	// Временный массив для хранения подсказок
    	for (EventRecord tip : tips)	// Получим список сообщений
    	{
            if ((idFilter < 0L) || (tip.timestamp == idFilter))
            if ((categoryFilter < 0L) || (tip.duration == categoryFilter))	// Можно фильтровать сообщения по категориям
        	{
            	if (shownHintIds.contains (tip.timestamp))	// Если подсказка уже есть в списке, ...
            	{
                    if (markRead && !showReadTips) continue;	// ... пропускаем при получении списка, если надо пометить всё, как прочитанное
            	}
            	else	// ... иначе, если подсказки ещё нет в списке...
            	{
                	shownHintIds.add (tip.timestamp);	// Добавляем номер подсказки в список из файла
            	}
            	tmp.add (new EventRecord (!shownHintIdsSnapshot.contains (tip.timestamp), tip.timestamp, tip.kind, tip.title, tip.duration, tip.address));
        	}
    	}
    	if (tmp.size () > 0) tmp.add (new EventRecord (false, 0L, 0, context.getString (R.string.subsystem_tips_summary), 0L, context.getString (R.string.subsystem_tips_title)));	// Добавим подсказку о том, как работать с подсказками (она не помечается как "новая" и в цикле не обрабатывается)
    	return tmp.toArray (new EventRecord [tmp.size ()]);	// Преобразовываем список в массив
    }

    /** Сохранение списка просмотренных подсказок. */
    public void saveHintIds ()
    {
    	try
    	{
        	FileOutputStream fos = new FileOutputStream (ContactUtils.getDataFilePath ("hints.dat"));
        	try
        	{
	        	ObjectOutputStream out = new ObjectOutputStream (fos);
	        	out.writeObject (shownHintIds);
        	}
        	finally
        	{
	        	fos.close ();
        	}
        	if (context instanceof MainActivity)	// Если мы в нужном классе, ...
        	{
        		((MainActivity) context).loadHints ();	// ... обновляем информацию о просмотренных подсказках
        	}
    	}
		catch (Exception e)
		{
			Log.e ("GetHints", e.toString ());
		}
    }
    
    /** Отобразим список подсказок на экране. */
	@Override
    public void onPostExecute (Object arrTips)
	{
    	EventRecord [] tips = (EventRecord []) arrTips;	// Для удобства конвертируем в массив событий
		if (tips.length > 0)	// Если есть данные для отображения
		{
	    	if (markRead)	// Если выбрана опция пометить сообщения, как прочитанные
	    	{
	        	saveHintIds ();	// Сохраняем набор номеров показанных уже сообщений
	    	}
		   	if (!showAsDialog)	// Выводим окно со списком подсказок
		   	{
		   		if (MainActivity.appSettings != null)	// Если окно подсказок уже создано
		   		{
		   			if (MainActivity.appSettings.isShowing) MainActivity.appSettings.hide (false);	// Если окно отображается, закрываем его
		   		}
		    	MainActivity.appSettings = EventsToastDialogs.createDialog (context, 1, listener, callbackData, dialogTitle, categoryTitle, false, tips, 3000L, new HintToggleListener (HintsLoadTask.this), new HintCheckListener (HintsLoadTask.this, tips), null, markRead, markRead ? -1 : 0);
		    	MainActivity.appSettings.content.findViewById (R.id.btnLock).setVisibility (View.GONE);	// Гасим кнопку блокировки у диалогового окна со списком подсказок
		    	MainActivity.appSettings.content.findViewById (R.id.btnHelp).setVisibility (View.GONE);	// Гасим кнопку вызова окна с советами у диалогового окна со списком подсказок
		    	if (markRead)
		    	{
		    		MainActivity.appSettings.content.findViewById (R.id.btnAction).setVisibility (View.GONE);	// Гасим кнопку действия у диалогового окна со списком подсказок
		    		MainActivity.appSettings.content.findViewById (R.id.separatorBtnAction).setVisibility (View.GONE);	// Гасим разделитель кнопки действия
		    	}
		    	MainActivity.appSettings.content.findViewById (R.id.btnPrev).setVisibility (View.GONE);
		    	MainActivity.appSettings.content.findViewById (R.id.btnNext).setVisibility (View.GONE);
		        ((ImageButton) MainActivity.appSettings.content.findViewById (R.id.btnLock)).setImageResource (R.drawable.ic_lock_white_48dp);	// Ставим иконку замка на кнопку блокировки
		        if (!markRead)	// Если надо выводить подсказки на экран
		        {
			        if (!MainActivity.appSettings.isHeld)	// Если окно не закреплено, закрепляем его
			        {
			        	MainActivity.appSettings.holdTimer ();
			        	((ImageButton) MainActivity.appSettings.content.findViewById (R.id.btnLock)).setImageResource (R.drawable.ic_lock_white_48dp);	// Ставим иконку замка на кнопку блокировки
			        }
			    	ArrayList<SpeedDialItem> items = new ArrayList<SpeedDialItem> ();
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnAction), context.getString (R.string.animated_hints_tips_subsystem_1)));
					LinearLayout llItems = (LinearLayout) MainActivity.appSettings.content.findViewById (R.id.llItems);
				    if (llItems != null)
				    {
				    	View vChild = llItems.getChildAt (0);
				    	if (vChild != null)
				    	{
				    		View v = vChild.findViewById (R.id.btnAction);
				    		if (v != null)
				    			items.add (new SpeedDialItem (v, context.getString (R.string.animated_hints_tips_subsystem_8)));
				    	}
				    }
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnLock), context.getString (R.string.animated_hints_tips_subsystem_2)));
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnHelp), context.getString (R.string.animated_hints_tips_subsystem_3)));
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnNext), context.getString (R.string.animated_hints_tips_subsystem_4)));
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnPrev), context.getString (R.string.animated_hints_tips_subsystem_5)));
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnHints), context.getString (R.string.animated_hints_tips_subsystem_6)));
			    	items.add (new SpeedDialItem (MainActivity.appSettings.content.findViewById (R.id.btnClose), context.getString (R.string.animated_hints_tips_subsystem_7)));
			    	MainActivity.actionPanel = new EventsToast (context, 1, 0, items, new HintLockListener (HintsLoadTask.this), null, true);
			    	SharedPreferences sharedPrefs = prefs.prefs;
			    	if ((sharedPrefs != null ? sharedPrefs.getBoolean ("show_animated_hints_tooltips_window", true) : true) && !ContactUtils.isAccessibilityEnabled (context))	// Если включена опция показа этого предупреждения
			    	{
				    	NullSafeEditor editor = prefs.edit ();	// Получаем редактор настроек приложения
				    	SharedPreferences.Editor rawEditor = editor.editor;
				    	if (rawEditor != null) rawEditor.putBoolean ("show_animated_hints_tooltips_window", false);	// Не показываем больше данное сообщение
				    	editor.commit ();	// Сохраняем настройки
				    	MainActivity.actionPanel.show ();	// Показываем подсказки к кнопкам окна
			    	}
		        }
		   	}
		   	else	// ... иначе выводим список подсказок одним сообщением
	    	{
		    	StringBuilder se = new StringBuilder ();
		    	se.append ("<h1>").append (dialogTitle).append ("<br>").append (categoryTitle).append ("</h1>");	// Заголовок сообщения
		    	int pos, pos2, len;
		    	String s, resolved;
		    	for (EventRecord tip : tips)
		    	{
		    		s = tip.title;
		    		pos2 = 0;
		    		for (String link : ContactUtils.extractUrls (s))	// Разберем все ссылки в подсказке
		    		{
		    			resolved = link;
		    			if (ContactUtils.isInternalLink (resolved)) resolved = ContactUtils.decodeLinkUri (Uri.parse (resolved));
		    			pos = s.indexOf (link, pos2);
		    			len = link.length ();
		    			if (pos == -1) return;	// Если ссылка не найдена, прекратим обработку
		    			if (!link.equals (resolved))	// Если имеется различие между строкой поиска и реальным url, ...
		    			{
		    				s = s.substring (0, pos) + resolved + s.substring (pos + len);	// ... заменим в тексте подсказки url на расшифрованный url
		    				len = resolved.length ();
		    			}
		    			pos2 = pos + len + 1;	// Запомним положение после предыдущего совпадения
		    		}
		    		se.append ("<b>");
		    		se.append (tip.address);	// Формируем строку для вывода текста с заголовком
		    		se.append ("</b><br>");
		    		se.append (s.replace ("\n", "<br>"));	// Формируем строку для вывода текста самой подсказки
		    		se.append ("<br><br>");
		    	}
		    	ToastMaker.makeText (context, Html.fromHtml (se.toString ()), Toast.LENGTH_LONG).toast.show ();	// Выводим сообщение
		    	if (listener != null) listener.onAction (callbackData);
	    	}
		}
		else if (listener != null) listener.onAction (callbackData);	// Сообщаем об окончании работы
	}
}

package ru.lanlaren.acontactnext.webservices.model;

/**
 * Класс для хранения блоков данных из ответа веб-сервиса.
 * Обработанные данные хранятся в переменной value
 *
 */
public class WSResponceDataItem extends WSSpanDataItem {
	
	public boolean processDone;
	public String value;
	public String title;
	public String tag;
	public String titleTag;

	/**
	 * @param name -- название вида данных
	 * @param id -- ID-значение данного типа
	 */
	public WSResponceDataItem(String name, int id, String tag, String title_tag) {
		super(name, id);
		this.tag=tag;
		this.titleTag=title_tag;
		this.processDone=false;
		this.value=null;
		this.title=null;
	}

	public boolean isProcessDone() {
		return processDone;
	}

	public void setProcessDone(boolean processDone) {
		this.processDone = processDone;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value=value;
	}

	public String getTag() {
		return tag;
	}

	public String getTitleTag() {
		return titleTag;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}
}

package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

/**
 * Вспомогательные методы строковых ресурсов
 */
public final class StringResourceUtils {

    /**
     * Дописывает к текущему значению строки значение ресурса
     *
     * @param context контекст
     * @param resource ресурс
     * @param strBuilder построитель строк
     * @param commaSep разделитель
     * @return значение строки
     */
    public static String appendResource(MainActivity context, int resource, StringBuilder strBuilder, String commaSep) {
        strBuilder.append(context.getString(resource));
        strBuilder.append(commaSep);
        return strBuilder.toString();
    }
}

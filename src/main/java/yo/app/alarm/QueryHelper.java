package yo.app.alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryHelper {
    /**
     * Group 1 is the column and group 2 is the value, and the separator is inserted as regex text.
     * For "alarm_id = 7 AND hour=3" with "=", the columns are [alarm_id, hour] and the values are
     * [7, 3], aligned by index. A value may be a "?" placeholder.
     */
    private static final String SELECTION_CONDITION_REGEXP_FORMAT = "([\\w_]+)[\\s]*%s[\\s]*([\\w_]+|\\?)";

    /**
     * Returns the position of the first condition that names the column, or -1.
     */
    public static int getColumnIndex(String selection, String columnName, String separator) {
        List<String> columns = parseColumnNames(selection, separator);
        for (int i = 0;i < columns.size();++i) {
            if (columnName.equals(columns.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static List<String> parseColumnNames(String selection, String separator) {
        String regexp = String.format(SELECTION_CONDITION_REGEXP_FORMAT, separator);
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(selection);
        ArrayList<String> result = new ArrayList<>();
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return result;
    }

    /**
     * A "?" value takes the argument at its place among all the selection's placeholders.
     */
    public static List<String> parseValues(String selection, String separator, String[] args) {
        String regexp = String.format(SELECTION_CONDITION_REGEXP_FORMAT, separator);
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(selection);
        ArrayList<String> result = new ArrayList<>();
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.equals("?")) {
                value = args[selection.substring(0, matcher.start(2)).replaceAll("[^?]", "").length()];
            }
            result.add(value);
        }
        return result;
    }
}

/*
 * Stands in for the app's backend: the stub server's JSON shapes shared by every area: Gson with
 * the app's plain field names, the two paging beans the app reads (Page: numeric counts, ListPages:
 * counts as strings), the string time format, and the pinyin behind pyName.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An ordered JSON object from name, value pairs; null values are left out. */
    public static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) m.put((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    /** beans.Page: current, pages, size, total as numbers, records of the asked page (1-based). */
    public static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        int total = all.size();
        return obj("current", pageNum, "pages", pages(total, pageSize), "size", pageSize, "total", total,
                "records", slice(all, pageNum, pageSize));
    }

    /** beans.ListPages: as page(), but pages, size, total and searchCount are strings. */
    public static Map<String, Object> listPages(List<?> all, int pageNum, int pageSize) {
        int total = all.size();
        return obj("current", pageNum, "pages", String.valueOf(pages(total, pageSize)), "records", slice(all, pageNum, pageSize),
                "searchCount", "true", "size", String.valueOf(pageSize), "total", String.valueOf(total));
    }

    private static int pages(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }

    /** A plain ArrayList: Gson cannot build the JDK's private list classes on Java 17. */
    private static List<?> slice(List<?> all, int pageNum, int pageSize) {
        long from = (long) (pageNum - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + pageSize)));
    }

    /** The beans' string times. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Lower-case pinyin without tones for the Han characters of a name, other characters as they are. */
    public static String pinyin(String name) {
        if (name == null) return null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                // WITHOUT_TONE with WITH_V is a valid combination
            }
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }
}

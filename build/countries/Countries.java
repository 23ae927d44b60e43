// Makes the country data in src/main/assets from served data, not by hand: every region with a
// dialing code (libphonenumber), its names in each language the app has (the JDK's locales), the
// pinyin of its Chinese name (pinyin4j) and every zone of the machine's zone.tab with its country.
// Writes Country.db (schema v1: CountryTable with en/cn names, TimezoneTable; the app's upgrades add
// the other names from country_<lang>.json) through the sqlite3 command. Run from the project root:
//   java -cp libphonenumber-9.0.45.jar:pinyin4j-2.5.1.jar build/countries/Countries.java src/main/assets
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class Countries {
    /** Each country_<file>.json with the locale of its names. */
    static final String[][] FILES = {{"de", "de"}, {"fr", "fr"}, {"it", "it"}, {"es", "es"}, {"hu", "hu"}, {"nl", "nl"},
            {"pl", "pl"}, {"cs", "cs"}, {"sk", "sk"}, {"ru", "ru"}, {"tw", "zh-TW"}};

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
        HanyuPinyinOutputFormat fmt = new HanyuPinyinOutputFormat();
        fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        fmt.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<Locale> regions = new ArrayList<>();
        for (String cc : Locale.getISOCountries()) {
            if (phones.getCountryCodeForRegion(cc) != 0) regions.add(new Locale("", cc));
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE android_metadata (locale TEXT);\nINSERT INTO android_metadata VALUES('en_US');\n"
                + "CREATE TABLE CountryTable (iso_code TEXT PRIMARY KEY, domain_abbreviation TEXT, code TEXT, pinyin TEXT, area_name_en TEXT, area_name_cn TEXT);\n"
                + "CREATE TABLE TimezoneTable (zone_name TEXT, country_code TEXT);\n");
        Map<String, StringBuilder> json = new LinkedHashMap<>();
        for (String[] f : FILES) json.put(f[0], new StringBuilder("["));
        for (Locale r : regions) {
            String code = Integer.toString(phones.getCountryCodeForRegion(r.getCountry()));
            String cn = r.getDisplayCountry(Locale.SIMPLIFIED_CHINESE);
            StringBuilder pinyin = new StringBuilder();
            for (char c : cn.toCharArray()) {
                String[] p = PinyinHelper.toHanyuPinyinStringArray(c, fmt);
                if (p != null && p.length > 0) pinyin.append(p[0]);
                else if (Character.isLetter(c) && c < 128) pinyin.append(Character.toLowerCase(c));
            }
            sql.append(String.format("INSERT INTO CountryTable VALUES(%s,%s,%s,%s,%s,%s);\n", q(r.getISO3Country()), q(r.getCountry()),
                    q(code), q(pinyin.toString()), q(r.getDisplayCountry(Locale.ENGLISH)), q(cn)));
            for (String[] f : FILES) {
                StringBuilder j = json.get(f[0]);
                j.append(j.length() > 1 ? ",\n" : "\n").append(String.format(
                        " {\"areaName\": %s, \"code\": \"%s\", \"domainAbbreviation\": \"%s\", \"isoCode\": \"%s\", \"pinyin\": \"%s\"}",
                        jq(r.getDisplayCountry(Locale.forLanguageTag(f[1]))), code, r.getCountry(), r.getISO3Country(), pinyin));
            }
        }
        for (String line : Files.readAllLines(Path.of("/usr/share/zoneinfo/zone.tab"))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] cols = line.split("\t");
            sql.append(String.format("INSERT INTO TimezoneTable VALUES(%s,%s);\n", q(cols[2]), q(new Locale("", cols[0]).getISO3Country())));
        }
        sql.append("PRAGMA user_version = 1;\n");
        for (Map.Entry<String, StringBuilder> e : json.entrySet()) {
            Files.writeString(out.resolve("country_" + e.getKey() + ".json"), e.getValue().append("\n]\n"), StandardCharsets.UTF_8);
        }
        File db = out.resolve("Country.db").toFile();
        db.delete();
        Process p = new ProcessBuilder("sqlite3", db.getPath()).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(("BEGIN;\n" + sql + "COMMIT;\n").getBytes(StandardCharsets.UTF_8));
        }
        if (p.waitFor() != 0) throw new IllegalStateException("sqlite3 failed");
    }

    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    static String jq(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

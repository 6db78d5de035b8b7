package uz.futuresoft.yaponamama.Models;

/**
 * A language the app offers: the key handed to the locale manager and the language's own name.
 */
public class Language {

    private String key, name;

    public Language(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

}

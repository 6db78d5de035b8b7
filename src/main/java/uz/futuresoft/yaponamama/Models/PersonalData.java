package uz.futuresoft.yaponamama.Models;

/**
 * One label/value row of the personal data screen.
 */
public class PersonalData {

    private String label, value;

    public PersonalData(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}

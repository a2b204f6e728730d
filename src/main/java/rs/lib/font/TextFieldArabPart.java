package rs.lib.font;

/**
 * The layout of a text field in Arabic, which is written right to left.
 */
public class TextFieldArabPart {
    private final TextField myTextField;

    public TextFieldArabPart(TextField textField) {
        myTextField = textField;
    }

    public void update() {
        myTextField.layout(true);
    }
}

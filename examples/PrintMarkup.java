import java.io.FileReader;
import java.util.HashMap;

/**
 * Prints the events that TextMarkupParser reports for the file named on the command line.
 */
public class PrintMarkup {
    public static void main(String[] args) throws Exception {
        TextMarkupParser parser = new TextMarkupParser();
        parser.addListener("chapter", new Printer("chapter"));
        parser.addListener(null, new Printer("every tag"));
        parser.addPIListener((observable, data) -> System.out.println("[PI] " + data));
        try (FileReader reader = new FileReader(args[0])) {
            parser.parse(reader);
        }
    }

    /**
     * A listener that prints each event with the name it was registered under
     */
    static class Printer implements TextMarkupParser.Listener {
        private String _label;

        Printer(String label) {
            _label = label;
        }

        public void startElement(String name, HashMap attributes) {
            System.out.println("[" + _label + "] start " + name + " " + attributes);
        }

        public void endElement(String name) {
            System.out.println("[" + _label + "] end " + name);
        }

        public void text(String text) {
            System.out.println("[" + _label + "] text " + text);
        }
    }
}

/*
 * Parses a line-based markup in which the first character of each line sets its role: '(' opens a
 * tag, 'A' adds an attribute, '-' carries text, ')' closes the tag and '?' is a processing
 * instruction. Listeners registered for one tag id, or for every tag under the key " ", receive
 * startElement, text and endElement calls while the lines are read, and Observer objects receive
 * processing instructions. A stack of enclosing tag ids lets tags nest, and a close line must name
 * the innermost open tag. The start event of a tag is held back until all of its attribute lines
 * have been read.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;
import java.util.Stack;

public class TextMarkupParser {
    /**
     * A map of tag ids to their respective markup 'listeners'; the key " "
     * holds the listeners notified for every tag
     */
    private HashMap _listeners = new HashMap();

    /**
     * A list of 'listeners' for processing PI
     */
    private ArrayList _pi_listeners = new ArrayList();

    /**
     * Parse the text markup format data from the specified reader object.
     */
    public void parse(Reader reader) throws IOException, Exception {
        // A reader that is already buffered is used as it is; any other reader is wrapped so that
        // readLine is available.
        BufferedReader br = null;
        if (reader instanceof BufferedReader) {
            br = (BufferedReader) reader;
        } else {
            br = new BufferedReader(reader);
        }

        String line;

        Stack tag_stack = new Stack();
        String tag_id = null;
        String tag_value = "";
        int line_number = 0;
        ArrayList markup_listeners = null;
        // The every-tag list is fetched only once, here, so a list created for key " " after
        // parsing starts is not seen; the list for a single tag is fetched each time that tag
        // becomes current.
        ArrayList all_listeners = (ArrayList) _listeners.get(" ");
        // Non-null only from a '(' line up to the first later line that is not an attribute line;
        // while it is non-null, the start event of tag_id is still pending.
        HashMap attributes = null;

        int loc;
        while ((line = br.readLine()) != null) {
            line_number++;

            // Holds the content after the marker character, so "Awidth 123" gives "width 123";
            // lines holding only whitespace are then skipped.
            if (line.length() > 0) {
                tag_value = line.substring(1);
            }
            if (line.trim().length() == 0) {
                continue;
            }

            // The first line that is not an attribute ends the attribute block, so startElement
            // fires here, before that line is handled; every-tag listeners run before those for
            // the tag. Example: "(para", "Aalign left", "-Hi", ")para" gives startElement("para",
            // {align=left}) on the "-Hi" line, then text("Hi"), then endElement("para").
            if (line.charAt(0) != 'A' && attributes != null) {
                if (tag_id != null) {
                    // Notify the startElement listeners
                    if (all_listeners != null) {
                        for (Iterator mee = all_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).startElement(
                                    tag_id, attributes);
                        }
                    }

                    if (markup_listeners != null) {
                        for (Iterator mee = markup_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).startElement(
                                    tag_id, attributes);
                        }
                    }
                }

                attributes = null;
            }

            switch (line.charAt(0)) {
                case 'A':
                    // Read an attribute line, e.g. Awidth 123
                    loc = tag_value.indexOf(" ");
                    // Splits at the first space into name and value, and a repeated name
                    // overwrites the earlier value. The line must follow a '(' or another 'A' line
                    // and must contain a space; otherwise attributes is null or loc is -1, and an
                    // unchecked exception is thrown.
                    attributes.put(tag_value.substring(0, loc),
                            tag_value.substring(loc + 1));
                    break;
                case '(':
                    // Start of new tag
                    attributes = new HashMap();

                    // The outer tag is saved so that it becomes current again when this one
                    // closes; at top level tag_id is null and nothing is pushed.
                    if (tag_id != null) {
                        tag_stack.push(tag_id);
                    }
                    tag_id = tag_value;
                    markup_listeners = (ArrayList) _listeners.get(tag_id);
                    break;
                case ')':
                    // Should be end of current tag
                    if (!tag_value.equals(tag_id)) {
                        throw new Exception(
                                "Parse error at line [" + line_number +
                                        "]\n" +
                                        "Expected end tag '" + tag_id + "' " +
                                        "but got end tag '" + tag_value + "'\n" +
                                        "Line: '" + line + "'");
                    }
                    // Notify the 'endElement' methods
                    if (all_listeners != null) {
                        for (Iterator mee = all_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).endElement(tag_id);
                        }
                    }
                    if (markup_listeners != null) {
                        for (Iterator mee = markup_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).endElement(tag_id);
                        }
                    }
                    markup_listeners = null;
                    tag_id = null;

                    // Restore the enclosing tag from the stack
                    if (tag_stack.size() > 0) {
                        tag_id = (String) tag_stack.pop();
                        markup_listeners = (ArrayList) _listeners.get(tag_id);
                    }
                    break;
                case '-':
                    // New text content
                    if (all_listeners != null) {
                        for (Iterator mee = all_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).text(tag_value);
                        }
                    }
                    if (markup_listeners != null) {
                        for (Iterator mee = markup_listeners.iterator();
                                mee.hasNext(); ) {
                            ((Listener) mee.next()).text(tag_value);
                        }
                    }
                    break;
                // Each Observer gets update with a null Observable and the instruction text, in
                // the order the Observers were registered.
                case '?':
                    // Request for a 'processing instruction'
                    for (Iterator mee = _pi_listeners.iterator();
                            mee.hasNext(); ) {
                        ((Observer) mee.next())
                                .update(null, tag_value);
                    }
                    break;
                default:
                    // Any other first character is rejected, including a leading space on a line
                    // that is not blank.
                    throw new Exception(
                            "Parse exception at line [" + line_number + "]\n" +
                                    "Bad markup\nLine: '" + line + "'");
            }
        }
    }

    /**
     * A null tag_id selects the every-tag list. A listener already in the list, by equals, is not
     * added again, so it is called once per event for that key.
     */
    public void addListener(String tag_id, Listener listener) {
        if (tag_id == null) {
            tag_id = " ";
        }

        ArrayList listeners = (ArrayList) _listeners.get(tag_id);
        if (listeners == null) {
            listeners = new ArrayList();
            _listeners.put(tag_id, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Add a 'processing instruction' listener
     */
    public void addPIListener(Observer listener) {
        if (!_pi_listeners.contains(listener)) {
            _pi_listeners.add(listener);
        }
    }

    /**
     * Remove a 'processing instruction' listener
     */
    public void removePIListener(Object listener) {
        // Removes the first equal entry; a listener that was never added has no effect.
        _pi_listeners.remove(listener);
    }

    public void removeListener(String tag_id, Object listener) {
        // Null selects the every-tag list, as in addListener; a list emptied this way stays in the
        // map.
        ArrayList listeners = (ArrayList) _listeners.get(tag_id == null ? " " : tag_id);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Callbacks made by parse. Each tag gets a new attribute map, which is empty when the tag has
     * no 'A' lines.
     */
    public interface Listener {
        void startElement(String name, HashMap attributes);

        void endElement(String name);

        void text(String text);
    }
}

/*
 * Tests pin down how TextMarkupParser turns line-based markup into listener calls: a line starting
 * "(" opens a tag, "A" adds a name-value attribute, "-" is text, ")" closes a tag and "?" is
 * processing-instruction data. Each test registers Recorder listeners or an Observer, parses a
 * string through the parse helper, then compares the shared log with the exact events and order
 * expected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import org.junit.Test;

public class TextMarkupParserTest {
    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test starts with a
     * fresh parser and an empty log.
     */
    private TextMarkupParser _parser = new TextMarkupParser();
    private List _log = new ArrayList();

    /**
     * A listener that logs each event, prefixed with its label
     */
    private class Recorder implements TextMarkupParser.Listener {
        /**
         * Tests with two recorders use the label prefix to tell which listener logged an event; an
         * empty label leaves the bare event text.
         */
        private String _label;

        Recorder(String label) {
            _label = label;
        }

        public void startElement(String name, HashMap attributes) {
            _log.add(_label + "start " + name + " " + attributes);
        }

        public void endElement(String name) {
            _log.add(_label + "end " + name);
        }

        public void text(String text) {
            _log.add(_label + "text " + text);
        }
    }

    private void parse(String markup) throws Exception {
        _parser.parse(new StringReader(markup));
    }

    @Test
    public void tagListenerGetsStartWithAttributesThenTextThenEnd() throws Exception {
        _parser.addListener("doc", new Recorder(""));
        parse("(doc\nAid 7\n-hi\n)doc\n");
        assertEquals(Arrays.asList("start doc {id=7}", "text hi", "end doc"), _log);
    }

    @Test
    public void enclosingTagListenerGetsEventsAgainAfterNestedTagCloses() throws Exception {
        _parser.addListener("a", new Recorder(""));
        // The "a" listener is expected to see x and z but not y, because y sits inside the nested
        // b element.
        parse("(a\n-x\n(b\n-y\n)b\n-z\n)a\n");
        assertEquals(Arrays.asList("start a {}", "text x", "text z", "end a"), _log);
    }

    @Test
    public void everyTagListenerIsCalledForEachTagBeforeTheTagsOwn() throws Exception {
        _parser.addListener("b", new Recorder("own "));
        _parser.addListener(null, new Recorder("all "));
        parse("(a\n(b\n-t\n)b\n)a\n");
        // For each event, the listener registered with null comes before the tag's own listener.
        assertEquals(Arrays.asList("all start a {}", "all start b {}", "own start b {}",
                "all text t", "own text t", "all end b", "own end b", "all end a"), _log);
    }

    @Test
    public void removedListenerGetsNoEventsEvenIfAddedTwice() throws Exception {
        Recorder recorder = new Recorder("");
        _parser.addListener("doc", recorder);
        // Two registrations for one tag followed by one removal must still leave the recorder
        // silent.
        _parser.addListener("doc", recorder);
        _parser.addListener(null, recorder);
        _parser.removeListener("doc", recorder);
        _parser.removeListener(null, recorder);
        parse("(doc\n-hi\n)doc\n");
        assertEquals(Arrays.asList(), _log);
    }

    @Test
    public void piListenerGetsDataUntilRemoved() throws Exception {
        Observer observer = (observable, data) -> _log.add(data);
        _parser.addPIListener(observer);
        parse("?one\n");
        _parser.removePIListener(observer);
        parse("?two\n");
        assertEquals(Arrays.asList("one"), _log);
    }

    @Test
    public void loneTextAndPiMarkersGiveEmptyValues() throws Exception {
        _parser.addListener("q", new Recorder(""));
        _parser.addPIListener((observable, data) -> _log.add("pi " + data));
        // A bare "-" logs "text " and a bare "?" logs "pi ", which shows both values are empty
        // strings.
        parse("(doc\n(q\n-\n)q\n?\n)doc\n");
        assertEquals(Arrays.asList("start q {}", "text ", "end q", "pi "), _log);
    }

    @Test
    public void badMarkupThrowsNamingLineNumberAndLine() {
        String message = assertThrows(Exception.class, () -> parse("(a\n\n)b\n")).getMessage();
        assertTrue(message, message.contains("[3]") && message.contains("')b'"));
        message = assertThrows(Exception.class, () -> parse("(a\n\nXoops\n)a\n")).getMessage();
        assertTrue(message, message.contains("[3]") && message.contains("'Xoops'"));
    }
}

/*
 * Tests how contacts are matched and stored. It covers FuzzyMatcher scores and the static
 * matchIndex and lastMatch it leaves behind, ContactManager keyword search with its threshold and
 * ranking, and insert, load, find and delete against the Robolectric contacts provider. Every
 * store is built by load, which inserts rows first and calls loadContacts last, because the static
 * contacts and displayNames lists change only through loadContacts and deleteContact. Results are
 * compared as list strings, so their order is part of each assertion.
 */
package app.voice;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.voice.stubs.PhoneHost;

// ContactManager and the FuzzyMatcher scores its search and the recognizer rest on.
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    /**
     * Builds a PhoneHost before inserting, adds each name with an empty number through
     * ContactScreensTest.add, and only then loads, so the static lists hold every row just
     * inserted.
     */
    static ContactManager load(String... names) {
        new PhoneHost();
        for (String name : names)
            ContactScreensTest.add(name, "");
        ContactManager manager = new ContactManager(RuntimeEnvironment.getApplication());
        manager.loadContacts();
        return manager;
    }

    /**
     * Maps the results to their labels and prints them with ArrayList.toString, so no match reads
     * "[]" and several read "[first, second]" in result order.
     */
    static String search(ContactManager manager, String keyword, double threshold) {
        ArrayList<String> labels = new ArrayList<>();
        for (SavedSettings s : manager.searchContacts(keyword, threshold))
            labels.add(s.label);
        return labels.toString();
    }

    @Test
    public void fuzzyScoresAndThresholds() {
        // With the flag true an upper-case word still scores 0.0 against its lower-case twin, and
        // the call records the winning index and word as static side effects read on the next two
        // lines.
        assertEquals(0.0, FuzzyMatcher.match("MARIO", Arrays.asList("anna", "maria", "mario"), true), 0);
        assertEquals(2, FuzzyMatcher.matchIndex);
        assertEquals("mario", FuzzyMatcher.lastMatch);
        // Both near names score 0.2 against the four-letter keyword, and lastMatch shows the
        // earlier one wins the tie.
        assertEquals(0.2, FuzzyMatcher.match("mari", Arrays.asList("anna", "maria", "mario"), true), 1e-9);
        assertEquals("maria", FuzzyMatcher.lastMatch);                     // a tie keeps the first
        // With the flag false the upper-case word scores 1.0, the same as a word that shares
        // nothing.
        assertEquals(1.0, FuzzyMatcher.match("MARIO", Arrays.asList("mario"), false), 0);
        assertEquals(1.0, FuzzyMatcher.match("abc", Arrays.asList("xyz"), true), 0);

        ContactManager manager = load("Mario Rossi");
        // The threshold is an upper bound on the score: the 0.2 found above passes 0.25 but not
        // 0.1.
        assertEquals("[Mario Rossi]", search(manager, "mari", 0.25));
        assertEquals("[]", search(manager, "mari", 0.1));
        assertEquals("[]", search(manager, "marco rosa", 0.1));
        assertEquals("[]", search(manager, "  ", 0.25));
    }

    @Test
    public void searchRanksMoreWordsThenScoreAndKeepsExactFirst() {
        ContactManager manager = load("Anna Rossi", "Maria Rossi", "Mario Bianchi", "Mario Rossi");
        // a contact exact on every keyword found leaves only those with the most exact keywords
        assertEquals("[Mario Rossi]", search(manager, "mario rossi", 0.25));
        // One exact keyword is enough to drop the contact whose first name is only near it.
        assertEquals("[Maria Rossi]", search(manager, "maria", 0.25));
        // more keywords found ranks before a lower average score; 0 exact keywords are dropped
        assertEquals("[Maria Rossi, Mario Rossi, Anna Rossi]", search(manager, "mari rossi", 0.25));
        // no exact match: every fuzzy one stays, in list order on equal scores
        assertEquals("[Mario Bianchi, Mario Rossi]", search(manager, "marco", 0.25));
    }

    @Test
    public void insertLoadFindAndDelete() {
        ContactManager manager = load();
        SavedSettings anna = new SavedSettings();
        anna.label = "Maria Luisa";
        anna.familyName = "Neri";
        anna.phoneNumbers[1] = "320 7654321";
        anna.emails[0] = "ml@example.com";
        // insertContact reports true, and after loading, the display name joins the label and the
        // family name.
        assertTrue(manager.insertContact(RuntimeEnvironment.getApplication(), anna));
        ContactScreensTest.add("Bruno", "3331234567");
        assertEquals(0, ContactManager.contacts.size());                  // the lists wait for loadContacts
        manager.loadContacts();
        // The contact inserted second is listed first, so the lists do not keep insertion order.
        assertEquals("[Bruno, Maria Luisa Neri]", ContactManager.displayNames.toString());

        // The query's digits 393207654321 contain the stored 3207654321, so a country prefix,
        // spaces and dashes still find the contact.
        SavedSettings found = ContactManager.findContactByNumber("+39 320-765-4321");
        assertEquals("Maria Luisa", found.label);
        assertEquals("ml@example.com", found.emails[0]);
        assertEquals("Bruno", ContactManager.findContactByNumber("1234").label);   // contained, 4 digits or more
        // Three digits are too short to count as a match, even though they occur in a stored
        // number.
        assertNull(ContactManager.findContactByNumber("123"));
        assertNull(ContactManager.findContactByNumber("0698765432"));
        // Names are compared with the label's spaces removed, so the joined form finds the same
        // object and the spaced form finds nothing.
        assertSame(found, manager.findContactByName("MariaLuisa"));
        assertNull(manager.findContactByName("maria luisa"));

        // An id with no row gives false and leaves the lists as they are.
        assertFalse(manager.deleteContact("999"));
        assertTrue(manager.deleteContact(found.rawContactId));
        // deleteContact updates displayNames at once, and the reload below confirms the provider
        // row is gone too.
        assertEquals("[Bruno]", ContactManager.displayNames.toString());
        manager.loadContacts();
        assertEquals("[Bruno]", ContactManager.displayNames.toString());
        assertEquals("3331234567", ContactManager.contacts.get(0).phoneNumbers[0]);
    }
}

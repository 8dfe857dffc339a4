package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends JobBase {

    static EditText field(CustomerNew form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Customers, then Add: the empty form. */
    CustomerNew newForm() {
        CustomerList list = fromSignIn(R.id.btncustomers, CustomerList.class);
        // Add is an options menu item, so the test clicks the menu item rather than a view.
        shadowOf(list).clickMenuItem(R.id.action_add);
        return next(list, CustomerNew.class);
    }

    /** Adds a customer through the form and returns the list it comes back to. */
    CustomerList add(String name, String mobile) {
        CustomerNew form = newForm();
        field(form, R.id.txtcustname).setText(name);
        field(form, R.id.txtmobile1).setText(mobile);
        // next asserts that saving started CustomerList, so an add that stays on the form fails
        // here.
        form.findViewById(R.id.btncustsave).performClick();
        return next(form, CustomerList.class);
    }

    /** Taps the list's first row once it shows count rows, and waits for the customer's fields. */
    CustomerNew open(CustomerList list, int count) {
        ListView rows = (ListView) list.findViewById(R.id.lstcustlist);
        // Rows come from a background request; tapping before they exist would find no child at 0.
        waitFor(() -> rows.getChildCount() == count);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        CustomerNew form = next(list, CustomerNew.class);
        // The form loads the tapped customer after it opens, so a non-empty name field shows the
        // load is done.
        waitFor(() -> field(form, R.id.txtcustname).length() > 0);
        return form;
    }

    @Test
    public void newCustomerIsListedAndFoundBySearch() {
        add("Ravi Stores", "9876500001");
        CustomerList list = add("Anand Tea House", "9876500002");
        ListView rows = (ListView) list.findViewById(R.id.lstcustlist);
        waitFor(() -> rows.getChildCount() == 2);
        // Row 0 holds the customer added second: txtimage shows the first letter of its name and
        // txtdescription its mobile.
        assertEquals("A", text(rows, 0, R.id.txtimage));
        assertEquals("Anand Tea House", text(rows, 0, R.id.txtname));
        assertEquals("9876500002", text(rows, 0, R.id.txtdescription));

        // mSearchView stays null until the options menu has been built.
        waitFor(() -> list.mSearchView != null);
        // The lower-case query, not submitted, still narrows the list to Ravi Stores: filtering
        // runs as text changes and ignores case.
        list.mSearchView.setQuery("ravi", false);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Ravi Stores", text(rows, 0, R.id.txtname));
    }

    @Test
    public void openedCustomerIsUpdatedAndDeleted() {
        CustomerNew form = open(add("Ravi Stores", "9876500001"), 1);
        assertEquals("Update", ((TextView) form.findViewById(R.id.btncustsave)).getText().toString());
        // The user id field holds the mobile number that was given at add.
        assertEquals("9876500001", field(form, R.id.txtcustuserid).getText().toString());
        field(form, R.id.txtcity).setText("Pune");
        form.findViewById(R.id.btncustsave).performClick();

        // Reopening from the list proves the city came back from the server and was not only kept
        // by the edited form.
        form = open(next(form, CustomerList.class), 1);
        assertEquals("Pune", field(form, R.id.txtcity).getText().toString());
        form.findViewById(R.id.btncustdelete).performClick();
        waitFor(() -> "Data Delete Successfully".equals(ShadowToast.getTextOfLatestToast()));
        ListView rows = (ListView) next(form, CustomerList.class).findViewById(R.id.lstcustlist);
        // The list gets its adapter only once the reload answers; with the only customer deleted,
        // it has no rows.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void emptyRequiredFieldIsMarkedAndNothingPosted() {
        CustomerNew form = newForm();
        form.findViewById(R.id.btncustsave).performClick();
        // The name is marked first; once it is filled, the next save clears that error and marks
        // the mobile.
        assertEquals("This field is required", field(form, R.id.txtcustname).getError().toString());

        field(form, R.id.txtcustname).setText("Ravi Stores");
        form.findViewById(R.id.btncustsave).performClick();
        assertNull(field(form, R.id.txtcustname).getError());
        assertEquals("This field is required", field(form, R.id.txtmobile1).getError().toString());

        field(form, R.id.txtmobile1).setText("9876500001");
        // Clearing the user id leaves it as the only empty required field.
        field(form, R.id.txtcustuserid).setText("");
        form.findViewById(R.id.btncustsave).performClick();
        assertEquals("This field is required", field(form, R.id.txtcustuserid).getError().toString());
        // A refused save neither closes the form nor starts another screen.
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void duplicateNameAndCustomerWithOrdersAreRefused() throws Exception {
        add("Ravi Stores", "9876500001");
        // Waiting for this toast first keeps it from being taken for the answer to the second add.
        waitFor(() -> "Data Submit Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The same name in capitals is refused, so the duplicate check ignores case.
        CustomerList list = add("RAVI STORES", "9876500009");
        waitFor(() -> "Name already exits".equals(ShadowToast.getTextOfLatestToast()));

        // An order for custid 1, posted straight to the server, is what makes the later delete
        // refused.
        post("insert_order.php?signid=10&editid=", "jsonorder=" + java.net.URLEncoder.encode(
                "[{\"custid\":\"1\",\"custname\":\"Ravi Stores\",\"itemid\":\"1\",\"itemname\":\"Assam Tea\","
                        + "\"rate\":\"120\",\"qty\":\"1\",\"total\":\"120\",\"orderdate\":\"01-12-2026\"}]", "UTF-8"));
        // The list still has one row, since the duplicate was not added.
        CustomerNew form = open(list, 1);
        form.findViewById(R.id.btncustdelete).performClick();
        waitFor(() -> "You can not delete this record".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void customerRatesAreSavedAndShownAgain() {
        add("Ravi Stores", "9876500001");
        CustomerWiseItem rates = fromSignIn(R.id.btnrates, CustomerWiseItem.class);
        ListView rows = (ListView) rates.findViewById(R.id.lstcustratelist);
        // The rate screen lists four items, and each editable amount starts equal to its rate.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Darjeeling Tea", text(rows, 1, R.id.txtname));
        assertEquals("180", text(rows, 1, R.id.txtrate));
        assertEquals("180", text(rows, 1, R.id.txtamount1));
        ((EditText) rows.getChildAt(1).findViewById(R.id.txtamount1)).setText("200");
        // Ticking chkflag on row 1 is what later shows checked on that row alone.
        rows.getChildAt(1).findViewById(R.id.chkflag).performClick();
        shadowOf(rates).clickMenuItem(R.id.action_save);
        waitFor(() -> "Record Save Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Opening again from SignIn reloads from the server: txtrate keeps 180, while the saved
        // 200 and the tick come back and untouched row 0 keeps 120 unticked.
        ListView again = (ListView) fromSignIn(R.id.btnrates, CustomerWiseItem.class).findViewById(R.id.lstcustratelist);
        waitFor(() -> again.getChildCount() == 4);
        assertEquals("180", text(again, 1, R.id.txtrate));
        assertEquals("200", text(again, 1, R.id.txtamount1));
        assertEquals("120", text(again, 0, R.id.txtamount1));
        assertTrue(((CheckBox) again.getChildAt(1).findViewById(R.id.chkflag)).isChecked());
        assertFalse(((CheckBox) again.getChildAt(0).findViewById(R.id.chkflag)).isChecked());
    }

    /**
     * A 240dp-high screen fits fewer than four rows, so some rows have no view while others are
     * edited.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void rateOfRowScrolledAwayIsSavedAndEmptyRateLeftOut() {
        add("Ravi Stores", "9876500001");
        CustomerWiseItem rates = fromSignIn(R.id.btnrates, CustomerWiseItem.class);
        ListView rows = (ListView) rates.findViewById(R.id.lstcustratelist);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildCount() < 4);
        ((EditText) rows.getChildAt(0).findViewById(R.id.txtamount1)).setText("130");
        // Scrolling to the last row takes row 0's view off screen; the 130 typed there must still
        // be saved.
        rows.setSelection(3);
        waitFor(() -> rows.getFirstVisiblePosition() > 0);
        ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.txtamount1)).setText("");
        // The last visible row's amount was just emptied, and the save leaves that empty rate out.
        shadowOf(rates).clickMenuItem(R.id.action_save);
        waitFor(() -> "Record Save Successfully".equals(ShadowToast.getTextOfLatestToast()));

        ListView again = (ListView) fromSignIn(R.id.btnrates, CustomerWiseItem.class).findViewById(R.id.lstcustratelist);
        waitFor(() -> again.getCount() == 4);
        // Values are read from the adapter items, since not every row has a view here; crate holds
        // the saved rate.
        assertEquals("130", ((Map<?, ?>) again.getItemAtPosition(0)).get("crate"));
        // Row 3 gives 90, not an empty string, because its emptied rate was not saved.
        assertEquals("90", ((Map<?, ?>) again.getItemAtPosition(3)).get("crate"));
    }

    @Test
    public void customersAndRatesBelongToTheSignedInId() {
        // JobBase sets SignId to 10 before each test; setting 11 here makes the requests below run
        // under 11, and the customer and its rates still show.
        SignIn.SignId = "11";
        ListView rows = (ListView) add("Ravi Stores", "9876500001").findViewById(R.id.lstcustlist);
        waitFor(() -> rows.getChildCount() == 1);
        ListView rates = (ListView) fromSignIn(R.id.btnrates, CustomerWiseItem.class).findViewById(R.id.lstcustratelist);
        waitFor(() -> rates.getChildCount() == 4);
    }

    @Test
    public void failedRequestsAreToldWithoutCrash() {
        CustomerList list = add("Ravi Stores", "9876500001");
        CustomerWiseItem rates = fromSignIn(R.id.btnrates, CustomerWiseItem.class);
        ListView rateRows = (ListView) rates.findViewById(R.id.lstcustratelist);
        waitFor(() -> rateRows.getChildCount() == 4);
        ListView rows = (ListView) list.findViewById(R.id.lstcustlist);
        // The waitFor above has already loaded this list as well, so row 0 exists.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        CustomerNew form = next(list, CustomerNew.class);
        // With the server down, each request fails; the screens must show a toast and keep
        // running.
        server.stop(0);
        form.findViewById(R.id.btncustdelete).performClick();
        // A failed delete shows the same toast as a refused one.
        waitFor(() -> "You can not delete this record".equals(ShadowToast.getTextOfLatestToast()));
        add("Anand Tea House", "9876500002");
        // add still comes back to the list, and the failure is reported only by the toast.
        waitFor(() -> "Data not saved".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(rates).clickMenuItem(R.id.action_save);
        waitFor(() -> "Record not saved".equals(ShadowToast.getTextOfLatestToast()));

        // Opened with the server down, this rate screen gets no customers; waitFor(() -> true)
        // only runs the queued work, and saving must not crash.
        CustomerWiseItem noCustomers = fromSignIn(R.id.btnrates, CustomerWiseItem.class);
        waitFor(() -> true);
        shadowOf(noCustomers).clickMenuItem(R.id.action_save);
    }
}

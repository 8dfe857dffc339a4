/*
 * Checks that each of the three SignIn buttons starts its own screen, each time from a newly
 * started SignIn.
 */
package www.amisys.teabook;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SignInTest extends JobBase {
    @Test
    public void eachButtonOpensItsScreen() {
        assertNotNull(fromSignIn(R.id.btnorders, OrderList.class));
        assertNotNull(fromSignIn(R.id.btncustomers, CustomerList.class));
        assertNotNull(fromSignIn(R.id.btnrates, CustomerWiseItem.class));
    }
}

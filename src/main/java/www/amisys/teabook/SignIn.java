package www.amisys.teabook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the sign-in, which no service here provides: SignId is the signed-in id that
 * scopes every request. The launcher screen opens Orders, Customers and Customer rates.
 */
public class SignIn extends AppCompatActivity {
    /**
     * This is mutable and global, so a new value applies to requests made after the change.
     */
    public static String SignId = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        open((Button) findViewById(R.id.btnorders), OrderList.class);
        open((Button) findViewById(R.id.btncustomers), CustomerList.class);
        open((Button) findViewById(R.id.btnrates), CustomerWiseItem.class);
    }

    /**
     * screen is final so the listener can use it.
     */
    private void open(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SignIn.this, screen));
            }
        });
    }
}

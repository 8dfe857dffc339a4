/*
 * Shows a searchable customer list fetched from read_customer.php under CMS_Global.url. Each
 * download runs on a background AsyncTask, and its JSON array is mapped into SimpleAdapter rows
 * with name, mobile, id and a first-letter badge. Typing or submitting in the action-bar search
 * rebuilds the URL with the encoded query and downloads again, which replaces the adapter. The add
 * action and a row tap both open CustomerNew; a tap first stores the row's customer id in the
 * static EditId, which onCreate resets to empty.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerList extends AppCompatActivity {

    SearchView mSearchView;
    ListView objlstlist;
    /**
     * Static hand-off of the tapped customer's id; onCreate resets it to empty.
     */
    public static String EditId="";
    String Search="";
    String ServerURL="";
    /**
     * This default is replaced by SignIn.SignId in onCreate.
     */
    String signid="10";
    SimpleAdapter Listadapter;
    public EditText myTextBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        signid= SignIn.SignId;
        // Search is still empty here, so the first request sends an empty search parameter.
        ServerURL=CMS_Global.url+"read_customer.php?signid="+signid+"&search="+Search;
        myTextBox=(EditText)findViewById(R.id.searchTxtBox) ;
        EditId="";
        objlstlist = (ListView)findViewById(R.id.lstcustlist);
        objlstlist.setOnItemClickListener(new ListClickHandler());
        getJSON(ServerURL);
    }
    /**
     * Runs the same one-shot GET pattern as AddNewCart; a failed download yields null and leaves
     * the current list in place.
     */
    private void getJSON(final String urlWebService) {

        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s==null)
                { return; }

                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                try {
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    // The trimmed body is passed to onPostExecute, which parses it on the UI
                    // thread.
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }
            }
        }

        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }

    private void loadIntoListView(String json) throws JSONException {

        // Fresh row maps are built on each load, so results from an earlier search are dropped.
        List<Map<String,Object>> itemData = new ArrayList<Map<String,Object>>();
        if (json==null)
        { return; }
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i <jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Appending a space guarantees at least one character, e.g. a name of "  " trims to ""
            // and yields " ", while "Green Leaf" yields "G".
            String firstLetter = (""+obj.getString("cm_custname").trim()+" ").substring(0,1);
            Map<String,Object> item = new HashMap<String,Object>();

            item.put("txt",""+obj.getString("cm_custname"));
            item.put("value",""+obj.getString("cm_custmob1"));
            item.put("id",""+obj.getString("cm_custid"));
            // Every row gets the same fixed amount and caption text.
            item.put("amount","Rs. 100");
            item.put("textamount","You'll get");
            item.put("letter", firstLetter);
            itemData.add(item);
        }
        // from and to are matched by position, so the keys and the view ids must stay in the same
        // order.
        String[] from = {"txt","value","id","amount","textamount","letter"};
        int[] to = {R.id.txtname,R.id.txtdescription,R.id.txtid,R.id.txtamount1,R.id.txtAmount2,R.id.txtimage};

        // A new adapter is set on each load, replacing the previous rows in one step.
        Listadapter= new SimpleAdapter(getBaseContext(),itemData, R.layout.listview_layout_customer,from, to);

        objlstlist.setAdapter(Listadapter);

    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        getMenuInflater().inflate(R.menu.add, menu);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                CustomerList.this.Search = query;
                // Uri.encode keeps spaces and symbols from breaking the query string, e.g. "tea &
                // co" is sent as tea%20%26%20co.
                CustomerList.this.ServerURL = CMS_Global.url + "read_customer.php?signid=" + signid + "&search="+Uri.encode(Search);
                getJSON(ServerURL);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                CustomerList.this.Search = newText;
                CustomerList.this.ServerURL = CMS_Global.url + "read_customer.php?signid=" + signid + "&search="+Uri.encode(Search);
                getJSON(ServerURL);
                return false;
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action also finishes this list, so going back from CustomerNew does not return
        // here.
        if (item.getItemId()==R.id.action_add)
        {
            Intent myIntent = new Intent(this, CustomerNew.class);
            startActivity(myIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class ListClickHandler implements AdapterView.OnItemClickListener
    {public void onItemClick( AdapterView<?> parent, View item, int position, long id){

        // The id is read from the tapped row's txtid view rather than from its position, so it
        // matches the row actually shown.
        TextView v1= (TextView) item.findViewById(R.id.txtid);
        EditId=v1.getText().toString();
        Intent intent = new Intent(CustomerList.this, CustomerNew.class);
        startActivity(intent);
    }
    }
}

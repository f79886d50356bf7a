package com.tortarix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

/**
 * The "contribute" screen: the user enters an amount in rupees (name and email come from the
 * "userName" and "emailId" extras when given) and pays it through the Razorpay checkout. Only a
 * successful checkout ends the screen.
 */
public class PaymentActivity extends AppCompatActivity implements PaymentResultListener {

    private EditText mName;
    private EditText mEmail;
    private EditText mAmount;
    private Button mPayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Contribute");

        mName = (EditText) findViewById(R.id.payment_name);
        mEmail = (EditText) findViewById(R.id.payment_email);
        mAmount = (EditText) findViewById(R.id.payment_amount);
        mPayButton = (Button) findViewById(R.id.payment_pay);

        if (getIntent().hasExtra("userName")) {
            mName.setText(getIntent().getStringExtra("userName"));
        }
        if (getIntent().hasExtra("emailId")) {
            mEmail.setText(getIntent().getStringExtra("emailId"));
        }

        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = 0;
                try {
                    amount = Integer.parseInt(mAmount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (amount <= 0) {
                    Toast.makeText(PaymentActivity.this, "Please enter an amount to contribute.", Toast.LENGTH_SHORT).show();
                    return;
                }
                startPayment(amount);
            }
        });
    }

    private void startPayment(int amount) {
        Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Academy");
            options.put("description", "Contribution");
            options.put("currency", "INR");
            // Razorpay takes the amount in paise.
            options.put("amount", amount * 100);
            JSONObject preFill = new JSONObject();
            preFill.put("name", mName.getText().toString());
            preFill.put("email", mEmail.getText().toString());
            options.put("prefill", preFill);
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Toast.makeText(this, "Thank you for your contribution.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPaymentError(int code, String response) {
        Toast.makeText(this, "Payment failed: " + response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

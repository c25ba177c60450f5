/*
 * The content view is set before the hook runs, so subclasses can already call find in
 * onActivityCreated. toActivity starts the given screen with the bundle as extras.
 */
package com.dorvolin.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every screen: sets layout() as the content, then hands on to onActivityCreated.
 */
public abstract class EActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() must return a valid layout resource id.
        setContentView(layout());
        onActivityCreated(savedInstanceState);
    }

    protected abstract int layout();

    protected abstract void onActivityCreated(Bundle savedInstanceState);

    public View find(int id) {
        return findViewById(id);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}

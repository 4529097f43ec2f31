/*
 * Stand-in for AutoLayout's AutoLayoutActivity (com.zhy.autolayout, served by no registry): a plain
 * AppCompatActivity. The library scaled px sizes in layouts to the screen; the layouts here use dp.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}

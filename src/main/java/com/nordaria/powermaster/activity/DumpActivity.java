/*
 * A BaseActivity subclass with no behavior of its own.
 */
package com.nordaria.powermaster.activity;

public class DumpActivity extends BaseActivity {
}

/*
 * Puts an extra image button at the end of a Toolbar that opens and closes the DrawerLayout's
 * end-side drawer, and keeps that button's accessibility description in step with the drawer. The
 * constructor builds the button and wires its click to toggle(). Once the caller registers the
 * object as the drawer's listener, the open, closed and slide callbacks update the description
 * through setPosition. syncState sets it from the drawer's current state, for use when no callback
 * has fired yet.
 */
package com.tortarix.TestModule;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.tortarix.R;

public class EndDrawerToggle implements DrawerLayout.DrawerListener {

	private DrawerArrowDrawable arrowDrawable;
	private String closeDrawerContentDesc;
	private DrawerLayout drawerLayout;
	private String openDrawerContentDesc;
	private AppCompatImageButton toggleButton;
	private Drawable toggleDrawable;


	public EndDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescres, int closeDrawerContentDescres) {
		this.drawerLayout = drawerLayout;
		this.openDrawerContentDesc = activity.getString(openDrawerContentDescres);
		this.closeDrawerContentDesc = activity.getString(closeDrawerContentDescres);
		this.arrowDrawable = new DrawerArrowDrawable(toolbar.getContext());
		this.arrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_END);
		toggleDrawable=toolbar.getContext().getResources().getDrawable(R.drawable.drawer_filter1);
		// Giving the button the toolbar navigation-button style makes it look like the toolbar's
		// own navigation icon.
		toggleButton = new AppCompatImageButton(toolbar.getContext(), null, R.attr.toolbarNavigationButtonStyle);
		// Gravity.END places the button on the trailing side of the toolbar, matching the end-side
		// drawer it controls.
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Gravity.END);
		toolbar.addView(toggleButton, layoutParams);
		this.toggleButton.setImageDrawable(this.toggleDrawable);
		this.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});
	}

	public void syncState() {
		if (drawerLayout.isDrawerOpen(Gravity.END)) {
			this.setPosition(1.0f);
		} else {
			this.setPosition(0.0f);
		}
	}

	public void toggle() {
		if (drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
		} else {
			drawerLayout.openDrawer(Gravity.END);
		}
	}

	public void setPosition(float position) {
		// Exact comparisons mean only fully open (1) or fully closed (0) change the description; a
		// mid-slide value such as 0.4 leaves the previous text in place.
		if (position == 1f) {
			this.toggleButton.setContentDescription(this.closeDrawerContentDesc);
		} else if (position == 0f) {
			this.toggleButton.setContentDescription(this.openDrawerContentDesc);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The offset is clamped into the range 0 to 1 before it reaches setPosition, so an offset
		// of 1.2 becomes 1 and counts as fully open.
		setPosition(Math.min(1f, Math.max(0f, slideOffset)));
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		setPosition(1f);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setPosition(0f);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

}

package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
   /**
    * Returns an unshown dialog; the caller must call show(). Each string resource is formatted
    * with one argument, so each must hold one format placeholder.
    */
   static AlertDialog create(final Context context) {
      final String title =
            context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
      AlertDialog dialog;
      // Inflation and the dialog builder both use this themed wrapper so the AboutDialog style
      // applies to the layout and the dialog frame alike.
      final ContextThemeWrapper wrapper =
            new ContextThemeWrapper(context, R.style.AboutDialog);
      final View view = View.inflate(wrapper, R.layout.about_dialog, null);
      TextView textView = (TextView) view.findViewById(R.id.app_version);
      if (textView != null) {
         final String version =
               context.getString(R.string.about_dialog_app_version, getAppVersion(context));
         // The version resource is passed through Html.fromHtml, so markup in it is rendered
         // rather than shown as text.
         textView.setText(Html.fromHtml(version));
      }
      textView = (TextView) view.findViewById(R.id.app_developer);
      if (textView != null) {
         // Without LinkMovementMethod, the anchor produced by Html.fromHtml would display as a
         // link but not respond to taps.
         textView.setMovementMethod(LinkMovementMethod.getInstance());
         final String developedBy = context.getString(R.string.about_dialog_developed_by,
               "<b><a href=\"" + "http://profiles.example/appdev" + "\">" +
                     "appdev" + "</a></b>");
         textView.setText(Html.fromHtml(developedBy));
         textView.setVisibility(View.VISIBLE);
      }
      textView = (TextView) view.findViewById(R.id.build_version);
      if (textView != null) {
         textView.setText(
               context.getString(R.string.about_dialog_build_version, "4.5.1/329"));
      }
      textView = (TextView) view.findViewById(R.id.copyright);
      if (textView != null) {
         textView.setText(
               context.getString(R.string.about_dialog_copyright, "2015"));
      }
      // One listener instance is shared by the logo and the banner, so both open the same target.
      final MivorioClickListener clickListener = new MivorioClickListener(context);
      View v = view.findViewById(R.id.about_separator);
      if (v != null) {
         v.setVisibility(View.GONE);
      }
      TextView mivorio = (TextView) view.findViewById(R.id.about_mivorio);
      if (mivorio != null) {
         // Same link handling as the developer credit.
         mivorio.setMovementMethod(LinkMovementMethod.getInstance());
         mivorio.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
               "<b><a href=\"" + "http://profiles.example/appdev" + "\">" +
                     "Mivorio" + "</a></b>")));
      }
      v = view.findViewById(R.id.mivorio_logo);
      if (v != null) v.setOnClickListener(clickListener);
      v = view.findViewById(R.id.mivorio_banner);
      if (v != null) v.setOnClickListener(clickListener);
      textView = (TextView) view.findViewById(R.id.custom_text);
      if (textView != null) textView.setVisibility(View.GONE);
      // Started just before the analytics notice is hidden, so that notice never shows in this
      // dialog.
      AnalyticsHelper.start();
      v = view.findViewById(R.id.analytics_notice);
      if (v != null) v.setVisibility(View.GONE);
      // A null listener on the OK button is enough, because AlertDialog dismisses itself when a
      // button is pressed.
      dialog = new AlertDialog.Builder(wrapper)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
      return dialog;
   }

   /**
    * Returns an empty string when the package cannot be found, so the version line then shows the
    * resource with an empty value.
    */
   private static String getAppVersion(final Context context) {
      String version = "";
      try {
         final PackageInfo pi = context.getPackageManager().
               getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         version = pi.versionName;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
      return version;
   }
}

/*
 * Drives the app through Robolectric the way a user would. Each test installs fake packages into
 * the shadow package manager and starts MainActivity, then clicks the list button to open
 * ReceiverListActivity. It waits for the signature-check threads and idles the main looper before
 * clicking the clean button. Results are checked through toasts, started intents, the package
 * list, the activity's finishing state and a log of commands that reached the su process. The root
 * shell connects in the background, so those tests poll with waitUntil rather than asserting at
 * once.
 */
package com.norbelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs as a person meets them: start, scan, clean, and the root shell under them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
  /**
   * Gives the clean test real files on disk, so the test can see them being deleted.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private MainActivity main;
  private ReceiverListActivity list;

  @Before
  public void noScanYet() {
    // The package list is static and would otherwise carry over between tests in the same JVM.
    // cleanWithoutScanOnlyFinishes depends on this reset to behave as if no scan ever ran.
    ReceiverListActivity.packageList = null;
  }

  /** Signers "variant-one" and "variant-two" hash to the values surefire lists in VARIANT_HASHES. */
  private static void install(String packageName, String signer, String apkPath) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionName = "1.0";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.nonLocalizedLabel = packageName + " app";
    info.applicationInfo.publicSourceDir = apkPath;
    // A null signer leaves signatures unset, which exercises how the scan treats unsigned
    // packages.
    if (signer != null)
      info.signatures = new Signature[] { new Signature(signer.getBytes()) };
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  private void scan() throws InterruptedException {
    // setup() takes the activity through create, start and resume, so the layout and button
    // listeners exist before the click.
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.btnList).performClick();
    // Robolectric records started intents but does not launch them, so the list activity is built
    // from the intent MainActivity asked for.
    list = Robolectric.buildActivity(ReceiverListActivity.class, shadowOf(main).getNextStartedActivity())
        .setup().get();
    // The scan's signature checks run on SignatureVerifyThread instances. Joining each one before
    // idling makes sure every result they post to the main looper is already queued when idle()
    // runs; idling first could miss those posts.
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread instanceof SignatureVerifyThread)
        thread.join();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void scanOneFlaggedPackageWithRootShell() throws InterruptedException {
    install("com.example.one", "variant-one", "/data/app/one.apk");
    scan();
    // The clean tests below need a rooted shell before the click, or they would take the no-root
    // branch.
    waitUntil(main.rootShell::isRooted);
  }

  private static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // Polls at most 100 times at 100 ms each, so about ten seconds. The final assert makes a
    // timeout fail the test instead of passing silently.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
      Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  private static String suLog() {
    try {
      // A missing SU_LOG variable or an unreadable file yields an empty string, so a contains()
      // check inside waitUntil keeps polling instead of throwing.
      return Files.readString(new File(System.getenv("SU_LOG")).toPath());
    } catch (Exception e) {
      return "";
    }
  }

  @Test
  public void startShowsListButtonAndClosesRootShellOnDestroy() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    main = controller.get();
    assertEquals(View.VISIBLE, main.findViewById(R.id.btnList).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.btnSpeedNow).getVisibility());
    // Rooting finishes asynchronously after setup, so it is awaited before destroy() is shown to
    // close the shell.
    waitUntil(main.rootShell::isRooted);
    controller.destroy();
    assertFalse(main.rootShell.isRooted());
  }

  @Test
  public void scanListsPackagesSignedByKnownVariants() throws Exception {
    install("com.example.one", "variant-one", "/data/app/one.apk");
    install("com.example.two", "variant-two", "/data/app/two.apk");
    install("com.example.clean", "clean-signer", "/data/app/clean.apk");
    install("com.example.unsigned", null, "/data/app/unsigned.apk");
    scan();

    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    ArrayList<String> flagged = new ArrayList<>();
    for (Object info : ReceiverListActivity.getPackageList())
      flagged.add(((PackageInfo) info).packageName);
    // Sorted only for the comparison, since the test does not fix the list's order; the row loop
    // below still uses the unsorted order, which matches the adapter.
    assertEquals(List.of("com.example.one", "com.example.two"), flagged.stream().sorted().toList());
    ListView listView = list.getListView();
    for (int i = 0; i < 2; i++) {
      View row = listView.getAdapter().getView(i, null, listView);
      String name = flagged.get(i);
      assertEquals(name + " app", ((TextView) row.findViewById(R.id.txtProgramName)).getText().toString());
      // Derives the expected path from the name: "com.example.two" becomes "/data/app/two", plus
      // ".apk", which matches the install call.
      assertEquals(name.replace("com.example.", "/data/app/") + ".apk",
          ((TextView) row.findViewById(R.id.txtPackgeName)).getText().toString());
    }
    assertEquals(View.GONE, main.findViewById(R.id.btnList).getVisibility());
    TextView clean = main.findViewById(R.id.btnSpeedNow);
    assertEquals(View.VISIBLE, clean.getVisibility());
    assertEquals("[清除恶意软件&退出]", clean.getText().toString());
  }

  @Test
  public void scanWithNothingFlaggedShowsHeader() throws Exception {
    install("com.example.clean", "clean-signer", "/data/app/clean.apk");
    scan();

    ListView listView = list.getListView();
    // With nothing flagged, the list holds only a header view, so adapter position 0 is that
    // header's TextView.
    assertEquals(1, listView.getHeaderViewsCount());
    assertEquals("当前系统未受到此病毒感染!",
        ((TextView) listView.getAdapter().getView(0, null, listView)).getText().toString());
    assertEquals("[系统未受感染&退出]", ((TextView) main.findViewById(R.id.btnSpeedNow)).getText().toString());
  }

  @Test
  public void cleanRemovesFlaggedPackagesThroughRootShell() throws Exception {
    File one = folder.newFile("one.apk");
    // The apostrophe in the file name tests how the clean step passes paths to the shell; the test
    // checks only that the file is gone.
    File two = folder.newFile("it's.apk");
    install("com.example.one", "variant-one", one.getPath());
    install("com.example.two", "variant-two", two.getPath());
    scan();
    waitUntil(main.rootShell::isRooted);

    main.findViewById(R.id.btnSpeedNow).performClick();
    // Waits for the second package's uninstall line, then for both files to disappear, before
    // checking the remaining log lines and the emptied list.
    waitUntil(() -> suLog().contains("pm uninstall 'com.example.two'"));
    waitUntil(() -> !one.exists() && !two.exists());
    assertTrue(suLog().contains("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system"));
    assertTrue(suLog().contains("pm uninstall 'com.example.one'"));
    assertTrue(ReceiverListActivity.getPackageList().isEmpty());
    assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
    assertTrue(main.isFinishing());
  }

  @Test
  public void cleanWithoutScanOnlyFinishes() {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.btnSpeedNow).performClick();
    assertTrue(main.isFinishing());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void cleanWithoutRootShellAsksForRoot() throws Exception {
    scanOneFlaggedPackageWithRootShell();
    // Closing makes isRooted false, so the click shows the root prompt and leaves the activity
    // open.
    main.rootShell.close();

    main.findViewById(R.id.btnSpeedNow).performClick();
    assertEquals("请确认手机是否ROOT过！", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
  }

  @Test
  public void cleanOpensUninstallScreensWhenShellTakesNoCommands() throws Exception {
    scanOneFlaggedPackageWithRootShell();
    // The su process is killed and reaped, so the shell can no longer take commands. The click
    // should then open the system uninstall screen for the package and keep it in the list.
    main.rootShell.process.destroy();
    main.rootShell.process.waitFor();

    main.findViewById(R.id.btnSpeedNow).performClick();
    Intent uninstall = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package:com.example.one", uninstall.getDataString());
    assertEquals(1, ReceiverListActivity.getPackageList().size());
    assertEquals("请确认是否通过ROOT权限申请！", ShadowToast.getTextOfLatestToast());
    assertTrue(main.isFinishing());
  }

  @Test
  public void cleanKeepsPackagesWhoseCommandsFail() throws Exception {
    scanOneFlaggedPackageWithRootShell();
    // the shell takes the remount line, then no more
    main.rootShell.output = new DataOutputStream(new OutputStream() {
      // Counts newlines across every write: the first line passes, and the newline ending the
      // second line throws.
      int lines;
      @Override
      public void write(int b) throws IOException {
        if (b == '\n' && ++lines > 1)
          throw new IOException("su exited");
      }
    });

    main.findViewById(R.id.btnSpeedNow).performClick();
    // A package whose uninstall command could not be written stays in the list.
    assertEquals(1, ReceiverListActivity.getPackageList().size());
    assertEquals("\u05b4卸载失败：com.example.one", ShadowToast.getTextOfLatestToast());
  }
}

/*
 * Runs a five-reel slot machine with three visible rows. Each reel is a shuffled list of six
 * symbol images shown by a cyclic WheelView, and the list index equals the wheel item index, which
 * is how results are read back. Pressing go takes the bet and scrolls all five wheels. Each wheel
 * reports its stop to onScrollingFinished, which counts stops and scores only after the fifth.
 * Scoring finds the longest run of equal neighbouring symbols on any row. A run of three or more
 * pays bet times a multiplier and adds the same amount to experience, and the cash total is saved
 * to GameStorage after every spin.
 */
package stars.sloto.play;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import stars.sloto.play.dialog.WinDialog;
import stars.sloto.play.util.GameStorage;

public class GameActivity extends AppCompatActivity implements OnWheelScrollListener {

    /**
     * Stake per spin, stepped from 10 to 100 by the money button. It is also the base the payout
     * multiplies.
     */
    private int bet = 10;
    /**
     * Number of wheels that have stopped in the current spin. It goes 1 to 5 and is reset when
     * scoring starts.
     */
    private int spinCount = 0;
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so
     * GameStorage must already be loaded at that point. App loads it at process start.
     */
    private int money = GameStorage.getInstance().getCash();
    /**
     * Net result of this screen's spins: each bet subtracts and each payout adds.
     */
    private int winnings = 0;
    /**
     * Symbol drawable ids for reel 1. Item i of the wheel shows entry i, so the list is shuffled
     * once in onCreate, before the adapter is given it, and never reordered after that.
     */
    private ArrayList<Integer> reel1 = new ArrayList<>();
    private ArrayList<Integer> reel2 = new ArrayList<>();
    private ArrayList<Integer> reel3 = new ArrayList<>();
    private ArrayList<Integer> reel4 = new ArrayList<>();
    private ArrayList<Integer> reel5 = new ArrayList<>();
    /**
     * Longest run found on any row during the current evaluation. When it pays, it is overwritten
     * with the multiplier.
     */
    private int bestRun = 0;
    /**
     * Run length per row while pairs are scanned left to right. 0 means no current match, and the
     * first matching pair sets it to 2.
     */
    private int topRowRun = 0;
    private int middleRowRun = 0;
    private int bottomRowRun = 0;
    private WheelView slotWheel1;
    private WheelView slotWheel2;
    private WheelView slotWheel3;
    private WheelView slotWheel4;
    private WheelView slotWheel5;
    private ImageView goButton;
    private ImageView moneyButton;
    private ImageView tableImage;
    private TextView moneyText;
    /**
     * The most recently created sound player. Earlier players are no longer referenced, but each
     * one releases itself through releaseWhenDone.
     */
    private MediaPlayer mediaPlayer;
    // Each sound frees its player once it has played.
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_slots);

        // Every reel holds the same three symbols twice each; only the order produced by the
        // shuffle differs between reels.
        reel1.add(R.drawable.item1);
        reel1.add(R.drawable.item2);
        reel1.add(R.drawable.item3);
        reel1.add(R.drawable.item1);
        reel1.add(R.drawable.item2);
        reel1.add(R.drawable.item3);

        Collections.shuffle(reel1);

        slotWheel1 = (WheelView) findViewById(R.id.slotwheel1);
        slotWheel1.setViewAdapter(new ImageWheelAdapter(this, reel1));
        slotWheel1.setCurrentItem((int) (Math.random() * 10));
        // With three visible items the current item sits in the middle row, item current-1 in the
        // top row and current+1 in the bottom row.
        slotWheel1.setVisibleItems(3);
        slotWheel1.addScrollingListener(this);
        slotWheel1.setCyclic(true);
        // Disabled so the player cannot drag the reels; only the scroll calls from the go button
        // move them.
        slotWheel1.setEnabled(false);
        slotWheel1.setVertical(true);

        reel2.add(R.drawable.item1);
        reel2.add(R.drawable.item2);
        reel2.add(R.drawable.item3);
        reel2.add(R.drawable.item1);
        reel2.add(R.drawable.item2);
        reel2.add(R.drawable.item3);

        Collections.shuffle(reel2);

        slotWheel2 = (WheelView) findViewById(R.id.slotwheel2);
        slotWheel2.setViewAdapter(new ImageWheelAdapter(this, reel2));
        slotWheel2.setCurrentItem((int) (Math.random() * 10));
        slotWheel2.setVisibleItems(3);
        slotWheel2.addScrollingListener(this);
        slotWheel2.setCyclic(true);
        slotWheel2.setEnabled(false);
        slotWheel2.setVertical(true);

        reel3.add(R.drawable.item1);
        reel3.add(R.drawable.item2);
        reel3.add(R.drawable.item3);
        reel3.add(R.drawable.item1);
        reel3.add(R.drawable.item2);
        reel3.add(R.drawable.item3);

        Collections.shuffle(reel3);

        slotWheel3 = (WheelView) findViewById(R.id.slotwheel3);
        slotWheel3.setViewAdapter(new ImageWheelAdapter(this, reel3));
        slotWheel3.setCurrentItem((int) (Math.random() * 10));
        slotWheel3.setVisibleItems(3);
        slotWheel3.addScrollingListener(this);
        slotWheel3.setCyclic(true);
        slotWheel3.setEnabled(false);
        slotWheel3.setVertical(true);

        reel4.add(R.drawable.item1);
        reel4.add(R.drawable.item2);
        reel4.add(R.drawable.item3);
        reel4.add(R.drawable.item1);
        reel4.add(R.drawable.item2);
        reel4.add(R.drawable.item3);

        Collections.shuffle(reel4);

        slotWheel4 = (WheelView) findViewById(R.id.slotwheel4);
        slotWheel4.setViewAdapter(new ImageWheelAdapter(this, reel4));
        slotWheel4.setCurrentItem((int) (Math.random() * 10));
        slotWheel4.setVisibleItems(3);
        slotWheel4.addScrollingListener(this);
        slotWheel4.setCyclic(true);
        slotWheel4.setEnabled(false);
        slotWheel4.setVertical(true);

        reel5.add(R.drawable.item1);
        reel5.add(R.drawable.item2);
        reel5.add(R.drawable.item3);
        reel5.add(R.drawable.item1);
        reel5.add(R.drawable.item2);
        reel5.add(R.drawable.item3);

        Collections.shuffle(reel5);

        slotWheel5 = (WheelView) findViewById(R.id.slotwheel5);
        slotWheel5.setViewAdapter(new ImageWheelAdapter(this, reel5));
        slotWheel5.setCurrentItem((int) (Math.random() * 10));
        slotWheel5.setVisibleItems(3);
        slotWheel5.addScrollingListener(this);
        slotWheel5.setCyclic(true);
        slotWheel5.setEnabled(false);
        slotWheel5.setVertical(true);

        tableImage = (ImageView) findViewById(R.id.table);
        final GameActivity activity = this;


        tableImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                View content = activity.getLayoutInflater().inflate(R.layout.toast_img_text, (ViewGroup) activity.findViewById(R.id.toast));
                Toast toast = new Toast(activity);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(content);
                toast.show();
            }
        });


        ImageView backImage = (ImageView) findViewById(R.id.home);
        backImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                activity.onBackPressed();
            }
        });

        goButton = (ImageView) findViewById(R.id.go);

        goButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                // Both buttons stay disabled until onScrollingFinished has counted all five stops,
                // so the bet cannot change and a second spin cannot start while the wheels turn.
                goButton.setEnabled(false);
                moneyButton.setEnabled(false);

                mediaPlayer = MediaPlayer.create(activity, R.raw.spin);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(releaseWhenDone);
                    mediaPlayer.start();
                }

                Random random = new Random();

                // The stake is taken and shown before the outcome. Any payout is added back once
                // all wheels stop.
                money -= bet;
                winnings -= bet;
                moneyText.setText(String.valueOf(money));

                // Distance is nextInt(30), which is 0 to 29, times Math.random(), plus 20,
                // truncated, minus 350. That gives -330 to -302 items; for example, 10 × 0.5 + 20
                // = 25, giving -325. Duration is 2000 to 4999 ms, so the wheels stop at different
                // times and each reports on its own.
                slotWheel1.scroll((int) ((Math.random() * random.nextInt(30)) + 20) - 350, random.nextInt(3000) + 2000);
                slotWheel2.scroll((int) ((Math.random() * random.nextInt(30)) + 20) - 350, random.nextInt(3000) + 2000);
                slotWheel3.scroll((int) ((Math.random() * random.nextInt(30)) + 20) - 350, random.nextInt(3000) + 2000);
                slotWheel4.scroll((int) ((Math.random() * random.nextInt(30)) + 20) - 350, random.nextInt(3000) + 2000);
                slotWheel5.scroll((int) ((Math.random() * random.nextInt(30)) + 20) - 350, random.nextInt(3000) + 2000);
            }
        });

        moneyButton = (ImageView) findViewById(R.id.money);

        moneyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                // The bet cycles 10, 20, …, 100 and then wraps back to 10.
                if (bet < 100) {
                    bet += 10;
                } else {
                    bet = 10;
                }
                Toast.makeText(activity, String.valueOf(bet), Toast.LENGTH_SHORT).show();
            }
        });

        moneyText = (TextView) findViewById(R.id.moneyText);
        moneyText.setText(String.valueOf(money));
    }

    // Called once per wheel when it stops; evaluates the lines after all five have stopped.
    @Override
    public final void onScrollingFinished() {
        spinCount++;

        if (spinCount == 5) {
            // Reset before scoring so the next spin's five stops are counted from zero.
            spinCount = 0;

            // The top row uses the item one above the current one, wrapped. Each row compares its
            // four neighbouring pairs left to right: a match extends that row's run and a mismatch
            // resets it to 0, so a run need not start at reel 1. Example row A A A B B: the pairs
            // give 2, 3, 0, 2, and bestRun becomes 3.
            if (reel1.get(wrapIndex(slotWheel1.getCurrentItem(), -1)).equals(reel2.get(wrapIndex(slotWheel2.getCurrentItem(), -1))))
                updateTopRowRun();
            else
                topRowRun = 0;

            if (reel2.get(wrapIndex(slotWheel2.getCurrentItem(), -1)).equals(reel3.get(wrapIndex(slotWheel3.getCurrentItem(), -1))))
                updateTopRowRun();
            else
                topRowRun = 0;

            if (reel3.get(wrapIndex(slotWheel3.getCurrentItem(), -1)).equals(reel4.get(wrapIndex(slotWheel4.getCurrentItem(), -1))))
                updateTopRowRun();
            else
                topRowRun = 0;

            if (reel4.get(wrapIndex(slotWheel4.getCurrentItem(), -1)).equals(reel5.get(wrapIndex(slotWheel5.getCurrentItem(), -1))))
                updateTopRowRun();
            else
                topRowRun = 0;

            // The middle row compares the current items directly, with no wrapping needed.
            if (reel1.get(slotWheel1.getCurrentItem()).equals(reel2.get(slotWheel2.getCurrentItem())))
                updateMiddleRowRun();
            else
                middleRowRun = 0;

            if (reel2.get(slotWheel2.getCurrentItem()).equals(reel3.get(slotWheel3.getCurrentItem())))
                updateMiddleRowRun();
            else
                middleRowRun = 0;

            if (reel3.get(slotWheel3.getCurrentItem()).equals(reel4.get(slotWheel4.getCurrentItem())))
                updateMiddleRowRun();
            else
                middleRowRun = 0;

            if (reel4.get(slotWheel4.getCurrentItem()).equals(reel5.get(slotWheel5.getCurrentItem())))
                updateMiddleRowRun();
            else
                middleRowRun = 0;

            // The bottom row uses the item one below the current one, wrapped from index 5 back to
            // 0.
            if (reel1.get(wrapIndex(slotWheel1.getCurrentItem(), 1)).equals(reel2.get(wrapIndex(slotWheel2.getCurrentItem(), 1))))
                updateBottomRowRun();
            else
                bottomRowRun = 0;

            if (reel2.get(wrapIndex(slotWheel2.getCurrentItem(), 1)).equals(reel3.get(wrapIndex(slotWheel3.getCurrentItem(), 1))))
                updateBottomRowRun();
            else
                bottomRowRun = 0;

            if (reel3.get(wrapIndex(slotWheel3.getCurrentItem(), 1)).equals(reel4.get(wrapIndex(slotWheel4.getCurrentItem(), 1))))
                updateBottomRowRun();
            else
                bottomRowRun = 0;

            if (reel4.get(wrapIndex(slotWheel4.getCurrentItem(), 1)).equals(reel5.get(wrapIndex(slotWheel5.getCurrentItem(), 1))))
                updateBottomRowRun();
            else
                bottomRowRun = 0;


            // Only runs of three or more pay. The run length is turned into a multiplier: 3 → 4, 4
            // → 6, 5 → 10. With bet 20 and a run of 4, the player gains 120 coins and 120
            // experience.
            if (bestRun > 2) {
                try {
                    mediaPlayer = MediaPlayer.create(this, R.raw.win);
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(releaseWhenDone);
                        mediaPlayer.start();
                    }
                    switch (bestRun) {
                        case 3:
                            bestRun = 4;
                            break;
                        case 4:
                            bestRun = 6;
                            break;
                        case 5:
                            bestRun = 10;
                            break;
                    }
                    GameStorage.getInstance().setExp(GameStorage.getInstance().getExp() + bestRun * bet);
                    money += bestRun * bet;
                    winnings += bestRun * bet;
                    // Cash is saved after every completed spin, win or loss, so storage always
                    // holds the bet deduction too.
                    GameStorage.getInstance().setCash(money);

                    WinDialog dialog = WinDialog.newInstance();
                    dialog.setWinCount(bestRun * bet);
                    dialog.show(getFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GameStorage.getInstance().setCash(money);
            }
            // Everything is reset to 0 so that, on the next spin, the first match on each row
            // starts again at 2.
            bestRun = 0;
            topRowRun = 0;
            middleRowRun = 0;
            bottomRowRun = 0;


            goButton.setEnabled(true);
            moneyButton.setEnabled(true);
        }
    }

    /**
     * A first matching pair is a run of two symbols, and each further consecutive match adds one.
     * bestRun keeps the maximum across all three rows.
     */
    private void updateTopRowRun() {
        if (topRowRun == 0)
            topRowRun = 2;
        else
            topRowRun++;

        if (topRowRun > bestRun)
            bestRun = topRowRun;
    }

    private void updateMiddleRowRun() {
        if (middleRowRun == 0)
            middleRowRun = 2;
        else
            middleRowRun++;

        if (middleRowRun > bestRun)
            bestRun = middleRowRun;
    }

    private void updateBottomRowRun() {
        if (bottomRowRun == 0)
            bottomRowRun = 2;
        else
            bottomRowRun++;

        if (bottomRowRun > bestRun)
            bestRun = bottomRowRun;
    }

    /**
     * Moves an index one step around a six-item reel: index 0 with offset -1 gives 5, and index 5
     * with offset 1 gives 0. Only offsets that overshoot the range 0 to 5 by less than six wrap
     * correctly.
     */
    private static int wrapIndex(int index, int offset) {
        int newIndex = index + offset;
        if (newIndex > 5)
            newIndex = newIndex - 6;
        else
            if (newIndex < 0)
                newIndex += 6;
        return newIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the last created player is stopped. If none was created, stop throws
            // NullPointerException. If it already finished and released itself, MediaPlayer throws
            // IllegalStateException. Both are caught and logged.
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

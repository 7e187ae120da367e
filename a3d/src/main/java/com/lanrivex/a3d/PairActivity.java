/*
 * Runs a memory game of matching card pairs. onCreate reads the allowed number of lives from the
 * first stored Setting that matches the game's ids, then shows the start view. Tapping its start
 * button deals up to four randomly chosen pairs as two shuffled rows of cards and draws the
 * hearts. Picking two different cards starts a half-second delay, after which compareCards scores
 * a match or takes a life. The game ends when every dealt pair is found or the lives reach zero;
 * _selectedCard, _isComparing, _lifes and _score carry the state between these steps.
 */
package com.lanrivex.a3d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrivex.a3d.engine.Config;
import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.ImageUtils;
import com.lanrivex.a3d.engine.Log;
import com.lanrivex.a3d.objects.BaseObject;
import com.lanrivex.a3d.objects.Pair;
import com.lanrivex.a3d.objects.Setting;
import com.lanrivex.a3d.views.AppTextView;
import com.lanrivex.a3d.views.CardButton;
import com.lanrivex.a3d.views.PulseButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PairActivity extends GameBaseActivity {
    // CONSTANTS
    private final int RESULTINTERVAL = 500;
    /**
     * Idle time in milliseconds after the deal starts before the help timer shakes a matching
     * pair; any card tap cancels it for the rest of the round.
     */
    private final int HELPTIMEOUT = 5000;
    /**
     * Upper bound on pairs dealt per round; fewer are dealt when the query returns fewer pairs,
     * giving 2 × n cards in two rows of n.
     */
    private final int PAIRCOUNT = 4;
    // VARS
    private RelativeLayout _cardsLayout = null;
    /**
     * First card of the current attempt; null while no card is waiting for its partner.
     */
    private CardButton _selectedCard = null;
    // Set while two picked cards wait for their comparison; card taps are ignored meanwhile.
    private boolean _isComparing = false;
    /**
     * _lifes stays 0 unless a Setting row is found; _pairsCount is set when the cards are dealt
     * and is the score needed to win.
     */
    private int _lifes = 0, _score = 0, _pairsCount = 0;
    private AppTextView _lifesLabel = null;
    private LinearLayout _lifesLayout = null;
    /**
     * Pending hint timer, created in showCards and cancelled by the first card tap or by onPause.
     */
    private CountDownTimer _helpTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pair_activity);

        // getting settings
        if (_game != null) {
            Log.write("in game looking settings");
            // The filter joins the game's five ids with AND, so only settings of this exact game
            // match; only the first result is used.
            ArrayList<BaseObject> settings = CoreData.shared(this).searchFor("Setting", "settings",
                    "cirId=" + String.valueOf(_game.getCirId()) + " AND " +
                            "mapId=" + String.valueOf(_game.getMapId()) + " AND " +
                            "poiId=" + String.valueOf(_game.getPoiId()) + " AND " +
                            "medId=" + String.valueOf(_game.getMedId()) + " AND " +
                            "gamId=" + String.valueOf(_game.getUid()),
                    null
            );
            if (settings != null && settings.size() > 0) {
                Log.write("has settings");
                _lifes = ((Setting) settings.get(0)).getLifes();
            }
        }

        // interface
        ImageView bgView = (ImageView) findViewById(R.id.bgView);
        ImageUtils.shared(this).setImageResource(bgView, R.drawable.bg_game);

        _backButton = (PulseButton) findViewById(R.id.backButton);
        _backButton.setOnClickListener(buttonTouched);

        _mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        _contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        _titleLabel = (AppTextView) findViewById(R.id.titleLabel);
        _lifesLabel = (AppTextView) findViewById(R.id.lifesLabel);
        _lifesLayout = (LinearLayout) findViewById(R.id.lifesLayout);

        _cardsLayout = (RelativeLayout) findViewById(R.id.cardsLayout);

        // lauching
        showStartView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cleaning
        if (_helpTimer != null) {
            // Stops the pending hint so animateHelp does not fire while the activity is paused.
            _helpTimer.cancel();
        }
    }

    // layout
    @Override
    protected void showStartView() {
        super.showStartView();

        // Wires the start button to this class's buttonTouched, which deals the cards; without it
        // the round cannot begin.
        if (_startView != null && _startView.getStartButton() != null) {
            _startView.getStartButton().setOnClickListener(buttonTouched);
        }
    }

    // data
    private void setupLifesUI() {
        // Writes the lives message and adds one heart per life, each tagged with its 1-based
        // position so compareCards can dim those above the remaining count; every heart after the
        // first gets a 10 dp left margin.
        if (_game != null) {
            _lifesLabel.setText(getString(R.string.attentionTuAs) + " " +
                    String.valueOf(_lifes) + " " +
                    ((_lifes > 1) ? getString(R.string.essais) : getString(R.string.essai))
            );
            for (int i = 0; i < _lifes; i++) {
                ImageView heartView = new ImageView(this);
                heartView.setTag(Integer.valueOf(i + 1));
                heartView.setImageResource(R.drawable.game_card_heart);
                LinearLayout.LayoutParams heartParams = new LinearLayout.LayoutParams(
                        Config.dpToPx(this, 32), Config.dpToPx(this, 28)
                );
                if (i > 0) {
                    heartParams.setMargins(Config.dpToPx(this, 10), 0, 0, 0);
                }
                _lifesLayout.addView(heartView, heartParams);
            }
        }
    }

    // operations
    private void showCards() {
        // Loads this game's pairs, picks up to PAIRCOUNT at random, builds two buttons per pair,
        // animates them into a grid and starts the hint timer; nothing is dealt when no pairs or
        // no display are found.
        if (_game != null) {
            ArrayList<BaseObject> pairsList = CoreData.shared(this).searchFor("Pair", "pairs",
                    "cirId=" + String.valueOf(_game.getCirId()) + " AND " +
                            "mapId=" + String.valueOf(_game.getMapId()) + " AND " +
                            "poiId=" + String.valueOf(_game.getPoiId()) + " AND " +
                            "medId=" + String.valueOf(_game.getMedId()) + " AND " +
                            "gamId=" + String.valueOf(_game.getUid()),
                    null
            );
            if (pairsList != null && pairsList.size() > 0) {
                // choising randoms!
                ArrayList<Pair> randomsPairs = new ArrayList<Pair>();
                // After shuffling, the first PAIRCOUNT entries are taken; with only 3 stored pairs
                // the loop stops at 3 because of the second bound.
                Collections.shuffle(pairsList);
                while (randomsPairs.size() < PAIRCOUNT && randomsPairs.size() < pairsList.size()) {
                    randomsPairs.add((Pair) pairsList.get(randomsPairs.size()));
                }
                Display display = getWindowManager().getDefaultDisplay();
                if (display != null) {
                    Point size = new Point();
                    display.getSize(size);

                    // fill play view
                    RelativeLayout.LayoutParams cardsParams = (RelativeLayout.LayoutParams) _cardsLayout.getLayoutParams();
                    // Width fits one row of n cards with spacers plus a margin on each side, and
                    // height fits two rows; 4 pairs give 4 × (cardWidth + cardSpacer) + 2 ×
                    // margin10_20.
                    cardsParams.width = (int) ((randomsPairs.size() * (getResources().getDimension(R.dimen.cardWidth) + getResources().getDimension(R.dimen.cardSpacer))) +
                            (getResources().getDimension(R.dimen.margin10_20) * 2));
                    cardsParams.height = (int) (2 * (getResources().getDimension(R.dimen.cardHeight) + getResources().getDimension(R.dimen.cardSpacer) +
                            getResources().getDimension(R.dimen.margin10_20)));
                    _cardsLayout.setLayoutParams(cardsParams);

                    Random rand = new Random();
                    ArrayList<CardButton> buttonsList = new ArrayList<CardButton>();
                    for (Pair pair : randomsPairs) {
                        for (int i = 0; i < 2; i++) {
                            // Both buttons get the same Pair object, which compareCards and
                            // animateHelp match by reference.
                            CardButton button = new CardButton(this, pair);
                            button.setOnClickListener(cardTouched);
                            // Each card starts at a random x across the screen width and one card
                            // height above the layout's top, so it flies into its slot.
                            button.setX(rand.nextInt(size.x));
                            button.setY(-getResources().getDimension(R.dimen.cardHeight));
                            buttonsList.add(button);
                        }
                    }
                    // Shuffling the buttons spreads each pair's two cards over random slots.
                    Collections.shuffle(buttonsList);
                    // idx is never reset, so the row wraps once: with 4 pairs, cards 0–3 fill row
                    // 0 and cards 4–7 fill row 1, in columns 0–3.
                    int idx = 0, colIdx = 0, rowIdx = 0;
                    ArrayList<Animator> animsList = new ArrayList<Animator>();
                    for (CardButton button : buttonsList) {
                        // fill
                        _cardsLayout.addView(button, new RelativeLayout.LayoutParams(
                                (int) getResources().getDimension(R.dimen.cardWidth),
                                (int) getResources().getDimension(R.dimen.cardHeight)
                        ));
                        // distributing animation
                        AnimatorSet posAnim = new AnimatorSet();
                        // Target x is margin10_20 plus colIdx card-plus-spacer steps; column 2
                        // lands at margin10_20 + 2 × (cardWidth + cardSpacer).
                        Animator posXAnim = ObjectAnimator.ofFloat(
                                button, "x", button.getX(),
                                getResources().getDimension(R.dimen.margin10_20) +
                                        colIdx * (getResources().getDimension(R.dimen.cardWidth) + getResources().getDimension(R.dimen.cardSpacer))
                        );
                        // Target y is margin10_20 for row 0 and margin10_20 + (margin10_20 +
                        // cardHeight + cardSpacer) for row 1.
                        Animator posYAnim = ObjectAnimator.ofFloat(
                                button, "y", button.getY(),
                                getResources().getDimension(R.dimen.margin10_20) +
                                        rowIdx * (getResources().getDimension(R.dimen.margin10_20) + getResources().getDimension(R.dimen.cardHeight) + getResources().getDimension(R.dimen.cardSpacer))
                        );
                        posAnim.playTogether(posXAnim, posYAnim);
                        posAnim.setDuration(200);
                        animsList.add(posAnim);
                        // loopings
                        idx++;
                        colIdx++;
                        if (idx == randomsPairs.size()) {
                            // go to line
                            colIdx = 0;
                            rowIdx++;
                        }
                    }
                    // animation orchestrator
                    AnimatorSet distribAnim = new AnimatorSet();
                    // Sequential play lands the cards one after another, 200 ms each, so 8 cards
                    // take 1.6 s to deal.
                    distribAnim.playSequentially(animsList);
                    distribAnim.start();
                    // counting ponits
                    _pairsCount = randomsPairs.size();

                    // help timing
                    _helpTimer = new CountDownTimer(HELPTIMEOUT, HELPTIMEOUT) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            animateHelp();
                        }
                    }.start();
                }
            }
        }
    }

    private void dismissCards() {
        // Ends the round visually: every card slides out upward while the hearts and the title
        // fade to transparent.
        if (_cardsLayout.getChildCount() > 0) {
            ArrayList<Animator> animsList = new ArrayList<Animator>();
            for (int i = 0; i < _cardsLayout.getChildCount(); i++) {
                View subview = _cardsLayout.getChildAt(i);
                if (subview != null) {
                    // Target y is relative to the cards layout: the card's top in the parent
                    // becomes -subview.getY() - height, so the whole card ends above the parent's
                    // top edge.
                    Animator yOutAnim = ObjectAnimator.ofFloat(subview, "y", subview.getY(),
                            -_cardsLayout.getY() - subview.getY() - subview.getHeight()
                    );
                    animsList.add(yOutAnim);
                }
            }
            // add lifes?
            Animator lifesAnim = ObjectAnimator.ofFloat(_lifesLayout, "alpha",
                    _lifesLayout.getAlpha(), 0
            );
            animsList.add(lifesAnim);

            // add title
            Animator titleAnim = ObjectAnimator.ofFloat(_titleLabel, "alpha", _titleLabel.getAlpha(), 0);
            animsList.add(titleAnim);

            AnimatorSet dismissAnim = new AnimatorSet();
            // Cards, hearts and title all leave together over 200 ms.
            dismissAnim.playTogether(animsList);
            dismissAnim.setDuration(200);
            dismissAnim.start();
        }
    }

    private void animateHelp() {
        // Finds the first enabled card in child order and shakes it with the first later enabled
        // card of the same pair; nothing shakes when its twin is disabled or missing.
        if (_cardsLayout.getChildCount() > 1) {
            // first enabled card, then shake it together with its twin
            CardButton one = null;
            for (int i = 0; i < _cardsLayout.getChildCount(); i++) {
                View subview = _cardsLayout.getChildAt(i);
                // The exact class test skips other view types and CardButton subclasses; disabled
                // cards are skipped.
                if (subview != null && subview.getClass() == CardButton.class && subview.isEnabled()) {
                    // Pairs are compared by reference, matching the shared Pair object given to
                    // both buttons in showCards.
                    if (one != null && one.getPair() == ((CardButton) subview).getPair()) {
                        one.shake(false);
                        ((CardButton) subview).shake(false);
                        break;
                    }
                    // Only the first enabled card is kept as the candidate; later cards are only
                    // checked against it.
                    if (one == null) {
                        one = (CardButton) subview;
                    }
                }
            }
        }
    }

    private void compareCards(CardButton current) {
        // Runs when the comparison timer ends, with the second card; a match raises the score, a
        // miss takes a life and updates the label and hearts, then both cards are reset and the
        // end of the round is checked.
        if (_selectedCard != null && current != null) {
            boolean isFound = false;
            if (_selectedCard.getPair() == current.getPair()) {
                isFound = true;
                _score++;
            } else {
                // moving lifes
                _lifes--;
                if (_lifesLabel != null) {
                    _lifesLabel.setText(getString(R.string.attentionTuAs) + " " +
                            String.valueOf(_lifes) + " " +
                            ((_lifes > 1) ? getString(R.string.essais) : getString(R.string.essai))
                    );
                }
                if (_lifesLayout != null) {
                    for (int i = 0; i < _lifesLayout.getChildCount(); i++) {
                        View subview = _lifesLayout.getChildAt(i);
                        // Dims hearts whose tag is above the remaining lives: going from 3 to 2
                        // lives dims only the heart tagged 3.
                        if (subview != null && subview.getClass() == ImageView.class && subview.getTag() != null && ((Integer) subview.getTag()).intValue() > _lifes) {
                            subview.setAlpha(0.6f);
                        }
                    }
                }
            }
            // Both cards are reset with the same result flag, so a found pair is marked on both.
            current.setSelected(false, isFound);
            _selectedCard.setSelected(false, isFound);
            // Clearing the first pick lets the next tap start a new attempt.
            _selectedCard = null;
            // end watching
            if (_score == _pairsCount || _lifes == 0) {
                dismissCards();

                // showing titles
                showEndView(
                        (_score == _pairsCount) ? getString(R.string.tuEsUnAs) : getString(R.string.perdu),
                        (_score == _pairsCount)
                );
                // show bonus
                if (_score == _pairsCount) {
                    // The reward button is added only after a win and uses buttonTouched like the
                    // other buttons.
                    setupRewardButtonAt(-1);
                    _mainLayout.addView(_rewardButton);
                    _rewardButton.setOnClickListener(buttonTouched);
                }
            }
        }
    }

    //---------------------------------------------------
    // events
    //---------------------------------------------------
    protected View.OnClickListener buttonTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // super
            PairActivity.super.buttonTouched.onClick(sender);

            // catching events
            if (_startView != null && sender == _startView.getStartButton()) {
                // Cards are dealt before the hearts and the title are shown.
                showCards();
                setupLifesUI();
                _titleLabel.setText(getString(R.string.retourneCartes));
            }
        }
    };

    private View.OnClickListener cardTouched = new View.OnClickListener() {
        @Override
        public void onClick(View sender) {
            // timer help kill
            if (_helpTimer != null) {
                _helpTimer.cancel();
                _helpTimer = null;
            }
            // watching results
            if (!_isComparing && ((_selectedCard != null && _selectedCard != sender) || _selectedCard == null)) {
                ((CardButton) sender).setSelected(!sender.isSelected(), false);
                if (_selectedCard != null) {
                    // Blocks further taps until onFinish, so a third card cannot join the attempt.
                    _isComparing = true;
                    new CountDownTimer(RESULTINTERVAL, RESULTINTERVAL) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // Cleared before compareCards so taps are accepted again once the
                            // result is applied.
                            _isComparing = false;
                            compareCards((CardButton) sender);
                        }
                    }.start();
                } else {
                    // First card of an attempt; the next different card triggers the comparison.
                    _selectedCard = (CardButton) sender;
                }
            }
        }
    };
}

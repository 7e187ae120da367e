/*
 * Runs a memory game: tapping the start button deals up to four random pairs of cards from the
 * database into two rows, and the player turns two cards at a time to find matches. Lives come
 * from the game's first Setting row and are shown as a label plus heart icons; each miss costs one
 * and dims a heart. Taps go through cardTouched, which keeps the first card in _selectedCard and,
 * after a short delay, hands the second card to compareCards. compareCards scores the turn and, on
 * a full match or zero lives, dismisses the cards and shows the end view. A one-shot timer shakes
 * a matching pair as a hint if no card is tapped in time.
 */
package com.lanrivex.avignon3d;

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

import com.lanrivex.avignon3d.engine.Config;
import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.ImageUtils;
import com.lanrivex.avignon3d.engine.IzzyStatsTracker;
import com.lanrivex.avignon3d.objects.BaseObject;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Pair;
import com.lanrivex.avignon3d.objects.Setting;
import com.lanrivex.avignon3d.views.AppTextView;
import com.lanrivex.avignon3d.views.CardButton;
import com.lanrivex.avignon3d.views.PulseButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PairActivity extends GameBaseActivity {
    /**
     * RESULTINTERVAL is the delay in ms before two flipped cards are compared. HELPTIMEOUT is the
     * idle time in ms before a hint. PAIRCOUNT is the most pairs dealt.
     */
    private final int RESULTINTERVAL = 500, HELPTIMEOUT = 5000, PAIRCOUNT = 4;

    private LinearLayout _lifesLayout;
    private RelativeLayout _cardsLayout;
    private AppTextView _lifesLabel;
    /**
     * First card turned in the current turn; null until a card is tapped, and cleared after every
     * comparison.
     */
    private CardButton _selectedCard = null;
    /**
     * _lifes is the number of tries left (0 when no Setting row exists), _score the pairs matched,
     * and _pairsCount the pairs dealt; the round ends when _score reaches _pairsCount or _lifes
     * reaches 0.
     */
    private int _lifes = 0, _score = 0, _pairsCount = 0;
    /**
     * Hint timer started by showCards; it is cancelled and cleared on the first card tap and
     * cancelled on pause, so the hint appears only if no card is tapped within HELPTIMEOUT.
     */
    private CountDownTimer _helpTimer = null;
    // True while two turned cards wait for their comparison; other taps are ignored meanwhile.
    private boolean _isComparing = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.pair_activity );

        // The query matches on all five ids of the game; only the first Setting row found is used,
        // and without one the lives stay 0.
        if ( _game != null ) {
            ArrayList < BaseObject > settings = CoreData.shared( this ).searchFor( "Setting", "settings", "cirId=" + String.valueOf( _game.getCirId() ) + " AND mapId=" + String.valueOf( _game.getMapId() ) + " AND poiId=" + String.valueOf( _game.getPoiId() ) + " AND medId=" + String.valueOf( _game.getMedId() ) + " AND gamId=" + String.valueOf( _game.getUid() ), null );

            if ( settings != null && settings.size() > 0 )
                _lifes = ( ( Setting )settings.get( 0 ) ).getLifes();
        }

        ImageView bgView = ( ImageView )findViewById( R.id.bgView );
        ImageUtils.shared( this ).setImageResource( bgView, R.drawable.bg_game );

        _backButton = ( PulseButton )findViewById( R.id.backButton );
        _backButton.setOnClickListener( buttonTouched );

        _mainLayout = ( RelativeLayout )findViewById( R.id.mainLayout );
        _contentLayout = ( RelativeLayout )findViewById( R.id.contentLayout );
        _titleLabel = ( AppTextView )findViewById( R.id.titleLabel );
        _lifesLabel = ( AppTextView )findViewById( R.id.lifesLabel );
        _lifesLayout = ( LinearLayout )findViewById( R.id.lifesLayout );
        _cardsLayout = ( RelativeLayout )findViewById( R.id.cardsLayout );

        // Cards are not dealt here; they appear only after the start view's button is tapped,
        // through buttonTouched.
        showStartView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops a pending hint so it cannot fire while the activity is in the background.
        if ( _helpTimer != null )
            _helpTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();

        IzzyStatsTracker tracker = IzzyStatsTracker.shared();

        // Records a media view from _screenStartDate to now, only when the game has both a name
        // and a type.
        if ( tracker != null && _game != null && _game.getName() != null && _game.getType() != null )
            tracker.track( BaseStat.media( String.valueOf( _game.getUid() ), _game.getName(), _game.getType(), String.valueOf( _game.getPoiId() ), _screenStartDate, IzzyStatsTracker.currentTs() ) );
    }

    @Override
    protected void showStartView() {
        super.showStartView();

        // Routes the start button to this class's buttonTouched, which deals the cards in addition
        // to the base handling.
        if ( _startView != null && _startView.getStartButton() != null )
            _startView.getStartButton().setOnClickListener( buttonTouched );
    }

    private void setupLifesUI() {
        if ( _game != null ) {
            // The plural word is used only for more than one try, so both 1 and 0 take the
            // singular.
            _lifesLabel.setText( getString( R.string.attentionTuAs ) + " " + String.valueOf( _lifes ) + " " + ( ( _lifes > 1 )? getString( R.string.essais ) : getString( R.string.essai ) ) );

            for ( int i = 0; i < _lifes; i++ ) {
                ImageView heartView = new ImageView( this );
                // Tags run from 1 to _lifes so compareCards can dim every heart whose tag exceeds
                // the lives left; e.g. with 3 lives, one miss leaves 2 and dims the heart tagged
                // 3.
                heartView.setTag( Integer.valueOf( i+1 ) );
                heartView.setImageResource( R.drawable.game_card_heart );

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( Config.dpToPx( this, 32 ), Config.dpToPx( this, 28 ) );

                // Only the hearts after the first get a left margin, which spaces them 10dp apart.
                if ( i > 0 )
                    params.setMargins( Config.dpToPx( this, 10 ), 0, 0, 0 );

                _lifesLayout.addView( heartView, params );
            }
        }
    }

    private void showCards() {
        if ( _game != null ) {
            ArrayList < BaseObject > pairsList = CoreData.shared( this ).searchFor( "Pair", "pairs", "cirId=" + String.valueOf( _game.getCirId() ) + " AND mapId=" + String.valueOf( _game.getMapId() ) + " AND poiId=" + String.valueOf( _game.getPoiId() ) + " AND medId=" + String.valueOf( _game.getMedId() ) + " AND gamId=" + String.valueOf( _game.getUid() ), null );

            if ( pairsList != null && pairsList.size() > 0 ) {
                ArrayList<Pair> randomsPairs = new ArrayList<Pair>();
                // Shuffling the query result first makes the prefix taken below a random choice of
                // pairs.
                Collections.shuffle( pairsList );

                // Takes the first PAIRCOUNT pairs, or all of them when fewer exist; e.g. 6 rows
                // give 4 pairs and 3 rows give 3.
                while ( randomsPairs.size() < PAIRCOUNT && randomsPairs.size() < pairsList.size() ) {
                    randomsPairs.add( ( Pair ) pairsList.get( randomsPairs.size() ) );
                }

                Display display = getWindowManager().getDefaultDisplay();

                if ( display != null ) {
                    Point size = new Point();
                    display.getSize( size );

                    RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )_cardsLayout.getLayoutParams();
                    // The width fits one row of n cards, each followed by a spacer, plus a margin
                    // on both sides; the height fits two rows, each with a card, a spacer and a
                    // margin.
                    params.width = ( int )( randomsPairs.size() * ( getResources().getDimension( R.dimen.cardWidth ) + getResources().getDimension( R.dimen.cardSpacer ) ) + ( getResources().getDimension( R.dimen.margin10_20 ) * 2 ) );
                    params.height = ( int )( 2 * ( getResources().getDimension( R.dimen.cardHeight ) + getResources().getDimension( R.dimen.cardSpacer ) + getResources().getDimension( R.dimen.margin10_20 ) ) );

                    _cardsLayout.setLayoutParams( params );

                    int xpos = 0, ypos = 0;
                    Random rand = new Random();
                    ArrayList<CardButton> buttonsList = new ArrayList<CardButton>();

                    // Two cards per pair, starting above the screen at a random x
                    for ( Pair pair : randomsPairs ) {
                        for ( int i = 0; i < 2; i++ ) {
                            // Both cards of a pair share the same Pair instance, which
                            // compareCards and animateHelp compare by reference.
                            CardButton button = new CardButton( this, pair );
                            button.setOnClickListener( cardTouched );
                            // The starting x is random across the screen width and y is one card
                            // height above the layout, so each card flies in from above.
                            button.setX( rand.nextInt( size.x ) );
                            button.setY( -getResources().getDimension( R.dimen.cardHeight ) );

                            buttonsList.add( button );
                        }
                    }

                    // A second shuffle sends the two cards of each pair to random grid slots.
                    Collections.shuffle( buttonsList );

                    int index = 0;
                    ArrayList<Animator> animsList = new ArrayList<Animator>();

                    for ( CardButton button : buttonsList ) {
                        _cardsLayout.addView( button, new RelativeLayout.LayoutParams( ( int )getResources().getDimension( R.dimen.cardWidth ), ( int )getResources().getDimension( R.dimen.cardHeight ) ) );

                        AnimatorSet posAnim = new AnimatorSet();

                        // The target is column xpos and row ypos of the grid, offset by the
                        // margin.
                        posAnim.playTogether(
                            ObjectAnimator.ofFloat( button, "x", button.getX(), getResources().getDimension( R.dimen.margin10_20 ) + ( xpos * ( getResources().getDimension( R.dimen.cardWidth ) + getResources().getDimension( R.dimen.cardSpacer ) ) ) ),
                            ObjectAnimator.ofFloat( button, "y", button.getY(), getResources().getDimension( R.dimen.margin10_20 ) + ( ypos * ( getResources().getDimension( R.dimen.margin10_20 ) + getResources().getDimension( R.dimen.cardHeight ) + getResources().getDimension( R.dimen.cardSpacer ) ) ) )
                        );

                        posAnim.setDuration( 200 );
                        animsList.add( posAnim );

                        index++;
                        xpos++;

                        // After the first n cards the column resets and the rest go to row 1; e.g.
                        // with 3 pairs, cards 1-3 fill row 0 and cards 4-6 fill row 1.
                        if ( index == randomsPairs.size() ) {
                            xpos = 0;
                            ypos++;
                        }
                    }

                    AnimatorSet distribAnim = new AnimatorSet();
                    // Cards move one after another at 200ms each, so dealing 8 cards takes 1.6
                    // seconds.
                    distribAnim.playSequentially( animsList );
                    distribAnim.start();

                    // This is the win condition: compareCards ends the round when _score equals
                    // this count.
                    _pairsCount = randomsPairs.size();
                    // The interval equals the duration, so onTick has nothing to do and only
                    // onFinish matters, firing once after HELPTIMEOUT.
                    _helpTimer = new CountDownTimer( HELPTIMEOUT, HELPTIMEOUT ) {
                        @Override
                        public void onTick( long millisUntilFinished ) {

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
        if ( _cardsLayout.getChildCount() > 0 ) {
            ArrayList<Animator> animsList = new ArrayList<Animator>();

            for ( int i = 0; i < _cardsLayout.getChildCount(); i++ ) {
                View subview = _cardsLayout.getChildAt( i );

                if ( subview != null )
                    animsList.add( ObjectAnimator.ofFloat( subview, "y", subview.getY(), ( -_cardsLayout.getY() - subview.getY() - subview.getHeight() ) ) );
            }

            // The lives and title fade out together with the cards, all over 200ms.
            animsList.add( ObjectAnimator.ofFloat( _lifesLayout, "alpha", _lifesLayout.getAlpha(), 0.0f ) );
            animsList.add( ObjectAnimator.ofFloat( _titleLabel, "alpha", _titleLabel.getAlpha(), 0.0f ) );

            AnimatorSet dismissAnim = new AnimatorSet();
            dismissAnim.playTogether( animsList );
            dismissAnim.setDuration( 200 );
            dismissAnim.start();
        }
    }

    private void animateHelp() {
        // At least two cards are needed before a pair can be shown.
        if ( _cardsLayout.getChildCount() > 1 ) {
            CardButton one = null;

            for ( int i = 0; i < _cardsLayout.getChildCount(); i++ ) {
                View subview = _cardsLayout.getChildAt( i );

                // Only children whose class is exactly CardButton and that are still enabled
                // count; the first one found becomes the reference card.
                if ( subview != null && subview.getClass() == CardButton.class && ( ( CardButton )subview ).isEnabled() ) {
                    // The scan stops at the first later card that shares the reference card's
                    // Pair, and both cards shake; if the reference card's partner is not enabled,
                    // nothing shakes.
                    if ( one != null && one.getPair() == ( ( CardButton )subview ).getPair() ) {
                        one.shake( false );
                        ( ( CardButton )subview ).shake( false );
                        break;
                    } else if ( one == null )
                        one = ( CardButton )subview;
                }
            }
        }
    }

    private void compareCards( CardButton current ) {
        if ( _selectedCard != null && current != null ) {
            boolean isFound = false;

            // Pairs are matched by reference, so only two cards built from the same Pair object
            // match.
            if ( _selectedCard.getPair() == current.getPair() ) {
                isFound = true;
                _score++;
            } else {
                _lifes--;

                if ( _lifesLabel != null )
                    _lifesLabel.setText( getString( R.string.attentionTuAs ) + " " + String.valueOf( _lifes ) + " " + ( ( _lifes > 1 )? getString( R.string.essais ) : getString( R.string.essai ) ) );

                if ( _lifesLayout != null ) {
                    for ( int i = 0; i < _lifesLayout.getChildCount(); i++ ) {
                        View subview = _lifesLayout.getChildAt( i );

                        // Dims every heart whose 1-based tag is above the lives left, so hearts
                        // lost on earlier misses stay dimmed.
                        if ( subview != null && subview.getClass() == ImageView.class && subview.getTag() != null && ( ( Integer )subview.getTag() ) > _lifes )
                            subview.setAlpha( 0.6f );
                    }
                }
            }

            // Both cards are turned back; isFound tells CardButton whether they matched.
            current.setSelected( false, isFound );
            _selectedCard.setSelected( false, isFound );

            // Cleared so the next tap starts a new turn.
            _selectedCard = null;

            // The round ends when every dealt pair is found or the lives run out; only a win adds
            // the reward button.
            if ( _score == _pairsCount || _lifes == 0 ) {
                dismissCards();

                showEndView( ( _score == _pairsCount )? getString( R.string.tuEsUnAs ) : getString( R.string.perdu ), ( _score == _pairsCount ) );

                if ( _score == _pairsCount ) {
                    setupRewardButtonAt( -1.0f );

                    _mainLayout.addView( _rewardButton );
                    _rewardButton.setOnClickListener( buttonTouched );
                }
            }
        }
    }

    /**
     * Hides the base class's listener field; it runs the base handling first, then deals the cards
     * and builds the lives UI when the sender is the start button.
     */
    protected View.OnClickListener buttonTouched = new View.OnClickListener() {
        public void onClick( View sender ) {
            PairActivity.super.buttonTouched.onClick( sender );

            if ( _startView != null && sender == _startView.getStartButton() ) {
                showCards();
                setupLifesUI();

                _titleLabel.setText( getString( R.string.retourneCartes ) );
            }
        }
    };

    private View.OnClickListener cardTouched = new View.OnClickListener() {
        @Override
        public void onClick( View sender ) {
            // Any card tap stops the hint timer for good, since nothing here restarts it.
            if ( _helpTimer != null ) {
                _helpTimer.cancel();
                _helpTimer = null;
            }

            // Ignore a second tap on the already selected card, and any tap while two are compared
            if ( !_isComparing && ( _selectedCard == null || ( _selectedCard != null && _selectedCard != sender ) ) ) {
                ( ( CardButton )sender ).setSelected( !sender.isSelected(), false );

                // On a second, different card, other taps are blocked and the comparison waits
                // RESULTINTERVAL so the player can see both cards.
                if ( _selectedCard != null ) {
                    _isComparing = true;
                    new CountDownTimer( RESULTINTERVAL, RESULTINTERVAL ) {
                        @Override
                        public void onTick( long millisUntilFinished ) {

                        }

                        @Override
                        public void onFinish() {
                            _isComparing = false;
                            compareCards( ( CardButton )sender );
                        }
                    }.start();
                } else
                    _selectedCard = ( CardButton )sender;
            }
        }
    };
}

package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.LineupForTeam;
import com.renretia.apps.footballgeneral.contracts.LineupItem;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LineupView extends View {

    // the activity
    private Activity _activity;
  
    // the lineup to be drawn
    private Lineup _lineup;

    // a drawable
    private Drawable _drawableShirt = ContextCompat.getDrawable(getContext(), R.drawable.ic_shirt);

    // decorative
    private Paint _paintBitmap, _paintFormationAndSpectators, _paintPlayerName, _paintShirtNumber, _paintSubsName;

    // dimensions
    private int _popupWidth, _popupHeight;  // physical dims
    private int _heightSoccerField, _widthSoccerField, _heightSubs, _widthSubs, _heightVenueAndSpectators;
    private int _shirtWidth, _shirtHeight;
    private int _margin, _padding;         // misc

    // LinkedHashMaps to hold chainNo and count for home and away team, we are using LinkedHashMap to be able to loop in the order the items were added
    private LinkedHashMap<Integer, Integer> _chainNoAndCountHome = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Integer> _chainNoAndCountAway = new LinkedHashMap<>();

    // team names
    private String _teamNameHome, _teamNameAway;

    // to draw cards and subs
    private List<LiveMatchInfoExtra> _liveMatchInfoExtras;

    // to display goals
    private Hashtable<Integer, Integer> _playerBallIcons;

    // true if lineups are confirmed
    private boolean _isLineupConfirmed;

    // the image loader holds its targets weakly, so the logo targets are held here until their loads end
    private final ArrayList<Target> _logoTargets = new ArrayList<>();
        
    
    public LineupView(Activity activity, int popupWidth, int heightSoccerField, int heightSubs, int heightExtra, Lineup currentLineup, List<LiveMatchInfoExtra> liveMatchInfoExtras, String teamNameHome, String teamNameAway, boolean isLineupConfirmed) {
        // constructor
        super(activity);

        try {

            // store activity and lineup instances
            _activity = activity;
            _lineup = currentLineup;
            
            // set height and width
            _popupWidth = popupWidth;
            _popupHeight = heightSoccerField + heightSubs + heightExtra;
            _heightSoccerField = heightSoccerField;
            _heightSubs = heightSubs;

            // set team names
            _teamNameHome = teamNameHome;
            _teamNameAway = teamNameAway;

            // set padding and margin
            _margin = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
            _padding = getContext().getResources().getDimensionPixelSize(R.dimen.PageMargin);
            
            // is the lineup confirmed?
            _isLineupConfirmed = isLineupConfirmed;

            // venue and spectators part in the soccer field?
            float teamLogoSize = getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
            // The venue band is one logo height plus two margins tall. It stays 0 when there is
            // neither a venue nor a spectator count, which keeps every offset that uses it at
            // zero.
            _heightVenueAndSpectators = mustDrawVenueNameAndSpectators() ? Math.round(teamLogoSize) + _margin + _margin : 0;            

            // soccer field and subs dims
            _widthSoccerField = popupWidth - 4 * _margin;
            // The field height is reduced by two margins after it was stored above, so
            // _popupHeight still uses the full height passed in.
            _heightSoccerField = _heightSoccerField - 2 * _margin;
            _widthSubs = _widthSoccerField;

            // extras
            _liveMatchInfoExtras = liveMatchInfoExtras;

            // fill _chainNoAndCount with chainNo and count from home team formation
            fillChainNoAndCount(_chainNoAndCountHome, _lineup.getTeamHome());

            // fill _chainNoAndCount with chainNo and count from away team formation
            fillChainNoAndCount(_chainNoAndCountAway, _lineup.getTeamAway());

            // set physical shirt dims in lineup
            _shirtWidth = _widthSoccerField / 11;

            // calculate shirt height
            _shirtHeight = (int)(_shirtWidth * 0.8f);
            
            // paint used for drawing shirts, team logos and cards
            _paintBitmap = new Paint();
            _paintBitmap.setAntiAlias(true);

            // paint used for drawing shirt numbers
            _paintShirtNumber = new Paint();
            _paintShirtNumber.setColor(activity.getResources().getColor(android.R.color.white));
            _paintShirtNumber.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            _paintShirtNumber.setTypeface(new RobotoCreator().createFont(activity, _paintShirtNumber.getTypeface()));
            _paintShirtNumber.setTextSize((float)activity.getResources().getDimensionPixelSize(R.dimen.FontMedium) * 0.9f);
            _paintShirtNumber.setAntiAlias(true);

            // paint used for drawing player names
            _paintPlayerName = new Paint();
            _paintPlayerName.setColor(activity.getResources().getColor(android.R.color.white));
            _paintPlayerName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintPlayerName.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintPlayerName.setTextSize((float)activity.getResources().getDimensionPixelSize(R.dimen.FontMedium) * 0.9f);
            _paintPlayerName.setAntiAlias(true);

            // paint used for drawing substitution names
            _paintSubsName = new Paint();
            _paintSubsName.setColor(activity.getResources().getColor(android.R.color.white));
            _paintSubsName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintSubsName.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintSubsName.setTextSize((float)activity.getResources().getDimensionPixelSize(R.dimen.FontMedium));
            _paintSubsName.setAntiAlias(true);
            
            // paint used for drawing formation and spectators
            _paintFormationAndSpectators = new Paint();
            _paintFormationAndSpectators.setColor(activity.getResources().getColor(android.R.color.white));
            _paintFormationAndSpectators.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintFormationAndSpectators.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintFormationAndSpectators.setTextSize((float)activity.getResources().getDimensionPixelSize(R.dimen.FontLarge) * 0.9f);
            _paintFormationAndSpectators.setAntiAlias(true);
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
                
    }


    @Override
   public void draw(final Canvas canvas) {
       // function that draws the lineup
       super.draw(canvas);
       
       try {

            //
            // this part offsets the soccer field if venue and spectators are present
            //

            Point fromTopBottom = fromTopBottom();
            
            //
            // this part does the drawing
            //
            
            // remember how many 'goal icons' have been put to player shirts
            _playerBallIcons = new Hashtable<>();
       
            // clear canvas
            clearCanvas(canvas);

            // venue and spectators - if there is any
            drawVenueAndSpectators(canvas);

            // draw soccer field
            drawSoccerField(canvas);

            // draw substitution area
            drawSubsArea(canvas);
        
            // draw team logos?
            if (Globals.getSettingsOnline(getContext()).showTeamLogos()) {
                drawTeamLogo(_lineup.getTeamHome().getTeamLogoGuid(), canvas, false, fromTopBottom);
                drawTeamLogo(_lineup.getTeamAway().getTeamLogoGuid(), canvas, true, fromTopBottom);
            }

            // draw formation (home)
            drawFormation(_lineup.getFormationHome(), canvas, false, fromTopBottom);

            // draw formation (away)
            drawFormation(_lineup.getFormationAway(), canvas, true, fromTopBottom);

            // draw player shirts and numbers - they need to be in the same for loop, to preserve the order in which they are drawn
            drawPlayerShirtAndNumber(_lineup.getTeamHome().getGoalKeeper(), canvas, R.color.shirt_color_goalkeeper_home, false, fromTopBottom);
            for (LineupItem lineupItem : _lineup.getTeamHome().getDefenders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamHome().getMidfielders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamHome().getForwarders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom); }
            drawPlayerShirtAndNumber(_lineup.getTeamAway().getGoalKeeper(), canvas, R.color.shirt_color_goalkeeper_away, true, fromTopBottom);
            for (LineupItem lineupItem : _lineup.getTeamAway().getDefenders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamAway().getMidfielders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamAway().getForwarders()) { drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom); }

            // draw player names (home and away) - they need to be in the same for loop, to preserve the order in which they are drawn
            drawPlayerName(_lineup.getTeamHome().getGoalKeeper(), canvas, false, fromTopBottom);
            for (LineupItem lineupItem : _lineup.getTeamHome().getDefenders()) { drawPlayerName(lineupItem, canvas, false, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamHome().getMidfielders()) { drawPlayerName(lineupItem, canvas, false, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamHome().getForwarders()) { drawPlayerName(lineupItem, canvas, false, fromTopBottom); }
            drawPlayerName(_lineup.getTeamAway().getGoalKeeper(), canvas, true, fromTopBottom);
            for (LineupItem lineupItem : _lineup.getTeamAway().getDefenders()) { drawPlayerName(lineupItem, canvas, true, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamAway().getMidfielders()) { drawPlayerName(lineupItem, canvas, true, fromTopBottom); }
            for (LineupItem lineupItem : _lineup.getTeamAway().getForwarders()) { drawPlayerName(lineupItem, canvas, true, fromTopBottom); }

            // draw everything below _heightSoccerField

            float fromSoccerFieldYPosition = _heightSoccerField + _margin + _margin + _padding;

            // draw home team header
            fromSoccerFieldYPosition = drawTeamHeader(canvas, _lineup.getTeamHome().getTeamLogoGuid(), _teamNameHome, fromSoccerFieldYPosition, fromTopBottom);

            // draw home team coach
            fromSoccerFieldYPosition = drawCoach(_lineup.getTeamHome().getCoach(), canvas, R.color.shirt_color_coach, fromSoccerFieldYPosition);

            // draw subs (home)
            for (LineupItem lineupItem : _lineup.getTeamHome().getSubstitutions()) {
                fromSoccerFieldYPosition = drawSub(lineupItem, canvas, R.color.shirt_color_home_subs, fromSoccerFieldYPosition);           
            }

            // draw away team header
            fromSoccerFieldYPosition = drawTeamHeader(canvas, _lineup.getTeamAway().getTeamLogoGuid(), _teamNameAway, fromSoccerFieldYPosition + _padding, new Point(0,0));

            // draw away team coach
            fromSoccerFieldYPosition = drawCoach(_lineup.getTeamAway().getCoach(), canvas, R.color.shirt_color_coach, fromSoccerFieldYPosition);
            
            // draw subs (away)
            for (LineupItem lineupItem : _lineup.getTeamAway().getSubstitutions()) {
                fromSoccerFieldYPosition = drawSub(lineupItem, canvas, R.color.shirt_color_away_subs, fromSoccerFieldYPosition);           
            }
            
            // draw referee
            drawReferee(canvas, fromTopBottom);
                    
        } catch (Exception ex) {
            Globals.log(ex);
        }

    }



   /**
    * Draws one substitute row and returns the y of its bottom edge for the next row. An empty or
    * null name skips the row and returns the position unchanged. After an exception, the position
    * is returned with the padding already added.
    */
   private float drawSub(LineupItem lineupItem, final Canvas canvas, int shirtColorID, float fromSoccerFieldYPosition) {
        // draw subs

        try {

            if (lineupItem.getPersonName() == null || lineupItem.getPersonName().equals("")) return fromSoccerFieldYPosition;

            int shirtColor;
            shirtColor = getShirtColor(lineupItem, shirtColorID);

            // 1. draw shirt
            Bitmap shirt = getResizedAndTintedShirt(shirtColor, _shirtWidth, _shirtHeight);

            // draw shirt in correct position
            final float shirtX = _margin + _padding;
            // The padding is added before the row is drawn, so consecutive rows are separated by
            // one padding.
            fromSoccerFieldYPosition += _padding;
            final float shirtY = fromSoccerFieldYPosition;
            canvas.drawBitmap(shirt, shirtX, shirtY, _paintBitmap);

            // 2. draw shirt number
            final float width = _paintShirtNumber.measureText(lineupItem.getShirtNumber());
            _paintShirtNumber.setColor(getContrastColor(shirtColor));
            canvas.drawText(lineupItem.getShirtNumber(), shirtX + (_shirtWidth / 2.0f) - (width / 2.0f), shirtY + _shirtHeight * 0.75f, _paintShirtNumber);
                       
            // draw goals and cards
            drawCard(canvas, lineupItem.getPersonId(), shirtX, shirtY, _shirtWidth, _shirtHeight, false);

            // 3. draw player name
            Rect tmpRect = new Rect();
            _paintSubsName.getTextBounds(lineupItem.getPersonName().toUpperCase(), 0, lineupItem.getPersonName().length(), tmpRect);
            final float nameX = shirtX + _shirtWidth + _padding;
            // This centres the text vertically on the shirt. The bounds are measured on the
            // upper-case name, but the name is drawn as given.
            final float nameY = shirtY + (_shirtHeight / 2.0f) + (tmpRect.height() / 2.0f);
            String personName = lineupItem.getPersonName();


            // player lineup type extra, if any

            // type
            if (_liveMatchInfoExtras != null) {
                for (LiveMatchInfoExtra liveMatchInfoExtra: _liveMatchInfoExtras) {
                    if (liveMatchInfoExtra.getIdPlayerAsInt() == lineupItem.getPersonId()) {
                        String idEventType = liveMatchInfoExtra.getIdEventType();
                        if (idEventType.equals("20") || idEventType.equals("32")) {
                            personName = personName + " (" + liveMatchInfoExtra.getMinuteAndExtra() + "')";
                            break;
                        }
                    }
                }
            }

            // draw the name
            canvas.drawText(personName, nameX, nameY, _paintSubsName);

            // position
            if (lineupItem.role() != null && lineupItem.role().length() > 0) {
                switch (lineupItem.role().toLowerCase()) {
                    case "keeper":
                        drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeGK);
                        break;
                    case "defender":
                        drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeDEF);
                        break;
                    case "midfielder":
                        drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeMID);
                        break;
                    case "forward":
                        drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeFWD);
                        break;
                    default:
                        drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeSUBST);
                        break;
                }
            }
            
            // 4. draw captain icon, if this guy is the captain
            drawCaptain(lineupItem, canvas, shirtX, shirtY);

            // return float bottom
            return fromSoccerFieldYPosition + _shirtHeight;
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        // return previous position
        return fromSoccerFieldYPosition;
        
   }


    /**
     * Right-aligns a label on the line of the name, one margin inside the subs width.
     */
    private void drawSubsInfoExtra(Canvas c, float nameY, final int resourceStringID) {
        
        // draw lineup item info extra
        
        try {

            // get text and calculate width
            final String xtra = _activity.getString(resourceStringID);
            final float width = _paintSubsName.measureText(xtra);

            // draw it in correct position
            c.drawText(xtra, _widthSubs - width - _margin, nameY, _paintSubsName);

        } catch (Exception ex) {
            Globals.log(ex);
        }
        
    }


    /**
     * Puts a marker half a shirt wide over the shirt's top right corner. Failures are ignored
     * because the marker is optional.
     */
    private void drawCaptain(final LineupItem lineupItem, final Canvas canvas, final float shirtX, final float shirtY) {
        
        // draw captain icon, if this guy is the captain

        try {

            if (lineupItem.isCaptain()) {

                int width = _shirtWidth / 2;

                Drawable cm = ContextCompat.getDrawable(getContext(), R.drawable.captain);
                Bitmap captainMarker = convertToBitmap(cm, cm.getIntrinsicWidth(), cm.getIntrinsicHeight());
                captainMarker = Bitmap.createScaledBitmap(captainMarker, width, width, true);

                // Half the marker hangs past the shirt's right edge, and it is raised by one
                // padding above the shirt's top.
                canvas.drawBitmap(captainMarker, shirtX + _shirtWidth - (width / 2), shirtY - _padding, _paintBitmap);                

            }

        } catch (Exception ex) {
            // this is not that important, let's catch it out-of-sight
        }

    }


    

    /**
     * Draws the coach row like a substitute row but without a shirt number, cards or captain
     * marker. It returns the new bottom y, and an empty name leaves the position unchanged.
     */
    private float drawCoach(LineupItem lineupItem, final Canvas canvas, int shirtColorID, float fromSoccerFieldYPosition) {
        // draw coach

        try {

            if (lineupItem.getPersonName() == null || lineupItem.getPersonName().equals("")) return fromSoccerFieldYPosition;

            int shirtColor;
            shirtColor = getShirtColor(lineupItem, shirtColorID);

            // 1. draw shirt
            Bitmap coach = getResizedAndTintedShirt(shirtColor, _shirtWidth, _shirtHeight);

            // draw coach in correct position
            final float shirtX = _margin + _padding;
            fromSoccerFieldYPosition += _padding;
            final float shirtY = fromSoccerFieldYPosition;
            canvas.drawBitmap(coach, shirtX, shirtY, _paintBitmap);

            // 2. draw coach name
            Rect tmpRect = new Rect();
            _paintSubsName.getTextBounds(lineupItem.getPersonName().toUpperCase(), 0, lineupItem.getPersonName().length(), tmpRect);
            final float nameX = shirtX + _shirtWidth + _padding;
            final float nameY = shirtY + (_shirtHeight / 2.0f) + (tmpRect.height() / 2.0f);
            String personName = lineupItem.getPersonName();

            // draw the name
            canvas.drawText(personName, nameX, nameY, _paintSubsName);

            // draw coach
            drawSubsInfoExtra(canvas, nameY, R.string.txtLineupTypeCOACH);

            // return float bottom
            return fromSoccerFieldYPosition + _shirtHeight;
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        // return previous position
        return fromSoccerFieldYPosition;
        
    }



    /**
     * Draws a team's header box with its logo and name, and returns the y just below it. On
     * failure it returns 0, so the rows drawn after it start at the top of the view.
     */
    private float drawTeamHeader(final Canvas canvas, final String teamLogoGuid, String teamName, float fromSoccerFieldYPosition, Point fromTopBottom) {
        // draw team name

        try {

            float teamLogoSize = getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);

            float x = _padding + _margin;
            final float logoX = x;
            final float y = fromSoccerFieldYPosition + _margin + fromTopBottom.y;

            // draw 'box' to draw team name (and logo) into
            Paint background = new Paint();
            background.setColor(Color.argb(255, 0, 50, 0));
            background.setStyle(Paint.Style.FILL);
            background.setAntiAlias(true);          

            // Rounded rectangles with float coordinates need API 26. Older versions fall back to a
            // plain rectangle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {           
                // rounded rectangle
                canvas.drawRoundRect(_padding, fromSoccerFieldYPosition + fromTopBottom.y, _widthSubs, (fromSoccerFieldYPosition + teamLogoSize + _margin + _margin + fromTopBottom.y), 5.0f, 5.0f, background);
            } else {
                final Rect rectangle = new Rect(_padding, (int) (fromSoccerFieldYPosition + fromTopBottom.y), _widthSubs, (int) (fromSoccerFieldYPosition + teamLogoSize + _margin + _margin + fromTopBottom.y));
                canvas.drawRect(rectangle, background); 
            }

            // start drawing text at determined x 
            x = x + teamLogoSize + _margin;
            
            // draw team logo?
            if (Globals.getSettingsOnline(getContext()).showTeamLogos()) {

                // draws the logo once it is loaded
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        _logoTargets.remove(this);
                        // a logo that arrives after draw() asks for a new draw, which takes it from the memory cache
                        if (from != Picasso.LoadedFrom.MEMORY) {
                            invalidate();
                            return;
                        }
                        if (bitmap != null) {
                            try {
                                // draw bitmap
                                canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, (int)teamLogoSize, (int)teamLogoSize, true), logoX, y, _paintBitmap);
                            } catch (Exception ex) {
                                Globals.log(ex);
                            }
                        }
                    }
                    @Override
                    public void onBitmapFailed (Exception e, Drawable errorDrawable){
                        _logoTargets.remove(this);
                        Globals.log(e);
                    }
                    @Override
                    public void onPrepareLoad (Drawable placeHolderDrawable){
                    }
                };

                String teamLogo = "http://teamlogos.example/teamlogodarktheme/" + teamLogoGuid + ".png";
                _logoTargets.add(target);
                Team.getPicasso(_activity).load(teamLogo).into(target);

            // if team logos are not drawn, still adjust x position
            } else {
                // Without a logo the name starts at the left inset instead of after the logo slot.
                x = _padding + _margin;
            }

            // trim the string
            teamName = teamName.trim();
            
            // draw team name on top of it
            Rect tmpRect = new Rect();
            _paintFormationAndSpectators.getTextBounds(teamName.toUpperCase(), 0, teamName.length(), tmpRect);
            canvas.drawText(teamName, x, y + (teamLogoSize / 2.0f) + (tmpRect.height() / 2.0f), _paintFormationAndSpectators);

            // add teamLogoSize + _margin to fromSoccerFieldYPosition and return the value
            return y + teamLogoSize + _margin;
                            
        } catch (Exception ex) {
            Globals.log(ex);
        }
                          
        // return 0
        return 0;
        
    } 



    /**
     * Fills the whole popup area, including the subs area and extra height. The colour signals
     * whether the lineup is confirmed.
     */
    private void clearCanvas(Canvas c) {
        // draw black (or green, if the lineup is confirmed) rectangle as background
        
        try {

            Paint background = new Paint();
            if (_isLineupConfirmed) {
                background.setColor(0xFF00630E);
            } else {
                background.setColor(0xFF000000);
            }
            c.drawRect(0, 0, _popupWidth, _popupHeight, background);

        } catch (Exception ex) {
            Globals.log(ex);
        }

    }


    
    private void drawVenueAndSpectators(final Canvas canvas) {
        // draw venue and spectators

        try {

            // are we to draw venue and spectators?
            if (mustDrawVenueNameAndSpectators()) {
    
                // draw 'box' to draw venue and spectators into
                Paint background = new Paint();
                background.setColor(Color.argb(255, 0, 50, 0));
                background.setStyle(Paint.Style.FILL);
                background.setAntiAlias(true);
                final Rect rectangle = new Rect(_margin, _margin, _widthSoccerField + _margin, _heightVenueAndSpectators + _margin);
                canvas.drawRect(rectangle, background);
    
                // rect dimensions
                final int left = _margin;
                final int top = _margin;
                int right = _widthSoccerField + _margin;
                int bottom = _heightVenueAndSpectators + _margin;
                
                // lines
                Paint linesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                linesPaint.setStyle(Paint.Style.STROKE);          
                linesPaint.setStrokeWidth((float)_margin / 3);
                linesPaint.setColor(0xFF009641);
    
                // draw venue and spectators rect
                canvas.drawRect(left, top, right, bottom, linesPaint);

                // draw venue name
                if (!_lineup.getVenueName().equals("")) {
                    Rect tmpRect = new Rect();
                    _paintFormationAndSpectators.getTextBounds(_lineup.getVenueName().toUpperCase(), 0, _lineup.getVenueName().length(), tmpRect);
                    float yCenter = _margin + (_heightVenueAndSpectators / 2.0f) + (tmpRect.height() / 2.0f);
                    canvas.drawText(_lineup.getVenueName(), _margin + _margin + _margin, yCenter, _paintFormationAndSpectators);
                }

                // draw spectators
                if (_lineup.getSpectators() != null && !_lineup.getSpectators().equals("")) {
                    // The spectator count must be a whole number. Grouping follows the default
                    // locale, so 45000 becomes "45,000" in English. Any other text throws and
                    // leaves the band without a count.
                    String spectators = String.format(Locale.getDefault(), "%,d", Long.parseLong(_lineup.getSpectators()));
                    Rect tmpRect = new Rect();
                    _paintFormationAndSpectators.getTextBounds(spectators.toUpperCase(), 0, spectators.length(), tmpRect);
                    float yCenter = _margin + (_heightVenueAndSpectators / 2.0f) + (tmpRect.height() / 2.0f);
                    // Right-aligned, one margin inside the field width.
                    canvas.drawText(spectators, _widthSoccerField - tmpRect.width() - _margin, yCenter, _paintFormationAndSpectators);
                }
                
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }

    }



    private void drawSoccerField(final Canvas canvas) {
        // draw soccer field

        try {

            // paints
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF00630E);
            Paint stripes = new Paint(Paint.ANTI_ALIAS_FLAG);
            stripes.setStyle(Paint.Style.FILL);
            stripes.setColor(0xFF00701B);          
            Paint linesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linesPaint.setStyle(Paint.Style.STROKE);          
            linesPaint.setStrokeWidth((float)_margin / 3);
            linesPaint.setColor(0xFF009641);
    
            // rect dimensions
            final int left = _margin;
            int top = _margin;
            int right = _widthSoccerField + _margin;
            int bottom = _heightSoccerField + _margin;
            // With the venue band present, the field moves down by the band height plus one
            // margin.
            if (mustDrawVenueNameAndSpectators()) {
                bottom = bottom + _margin + _heightVenueAndSpectators;
                top = _margin + _heightVenueAndSpectators + _margin;
            }
    
            // background rect
            canvas.drawRect(left, top, right, bottom, paint);
    
            // stripes
            int h = Math.round((float)_heightSoccerField / (float)10);
            canvas.drawRect(_margin, top + h, right, top + 2 * h, stripes);
            canvas.drawRect(_margin, top + 3 * h, right, top + 4 * h, stripes);
            canvas.drawRect(_margin, top + 5 * h, right, top + 6 * h, stripes);
            canvas.drawRect(_margin, top + 7 * h, right, top + 8 * h, stripes);
            canvas.drawRect(_margin, top + 9 * h, right, top + 10 * h, stripes);
    

            
            //
            // lines
            //
            float widthSoccerFieldFloat = _widthSoccerField;
            float heightSoccerFieldFloat = _heightSoccerField;
    
            Path path = new Path();  
            
            // midline
            float posY = (heightSoccerFieldFloat / 2) + top;
            path.moveTo(_margin, posY); 
            path.lineTo(widthSoccerFieldFloat + _margin, posY);         

            // offsets caused by the venue and spectators part
            int offsetX = fromTopBottom().x;
            int offsetY = fromTopBottom().y;
    
            // penalty area and goal: top
            
                // left
                float leftX = widthSoccerFieldFloat / 4;      
                path.moveTo(leftX + _margin, top);
                float penaltyAreaTopY = heightSoccerFieldFloat / 8 + offsetX;
                path.lineTo(leftX + _margin, penaltyAreaTopY);
                
                // right
                float rightX = leftX * 3;
                path.lineTo(rightX + _margin, penaltyAreaTopY);
                path.lineTo(rightX + _margin, top);
    
                // goalie
                float goalieLeftX = (float)(widthSoccerFieldFloat * 0.4);
                float goalieRightX = (float)(widthSoccerFieldFloat * 0.6);
                path.moveTo(_margin + goalieLeftX, penaltyAreaTopY);
                path.quadTo(widthSoccerFieldFloat / 2 + _margin,
                            heightSoccerFieldFloat / 6 + _margin + offsetX,
                            _margin + goalieRightX,
                            penaltyAreaTopY);
    
                // goal
                float goalLeftX = (float)(widthSoccerFieldFloat * 0.38);
                float goalRightX = (float)(widthSoccerFieldFloat * 0.62);
                float goalTopY = heightSoccerFieldFloat / 18 + offsetX;
                path.moveTo(_margin + goalLeftX, _margin + offsetX);                                                
                path.lineTo(_margin + goalLeftX, goalTopY);                                                
                path.lineTo(_margin + goalRightX, goalTopY);                                                
                path.lineTo(_margin + goalRightX, _margin + offsetX);                                                
    
    
            // penalty area and goal: bottom
            float goalLineBottomY = heightSoccerFieldFloat + _margin + offsetX;
            
                // left
                float penaltyAreaBottomY = _margin * 2 + (heightSoccerFieldFloat - heightSoccerFieldFloat / 8) + offsetY;
                path.moveTo(_margin + leftX, goalLineBottomY);
                path.lineTo(leftX + _margin, penaltyAreaBottomY);
                
                // right
                path.lineTo(rightX + _margin, penaltyAreaBottomY);
                path.lineTo(rightX + _margin, goalLineBottomY);
    
                // goal
                float goalBottomY = _margin * 2 + (heightSoccerFieldFloat - heightSoccerFieldFloat / 18) + offsetY;
                path.moveTo(_margin + goalLeftX, goalLineBottomY);                                                
                path.lineTo(goalLeftX + _margin, goalBottomY);                                                
                path.lineTo(_margin + goalRightX, goalBottomY);                                                
                path.lineTo(goalRightX + _margin, goalLineBottomY);                                                

                // goalie
                float goalieBottomY = _margin * 2 + (heightSoccerFieldFloat - heightSoccerFieldFloat / 8) + offsetX;
                path.moveTo(goalieLeftX + _margin, goalieBottomY);
                path.quadTo(widthSoccerFieldFloat / 2 + _margin, 
                            heightSoccerFieldFloat - heightSoccerFieldFloat / 6 + _margin + offsetX, 
                            goalieRightX + _margin, 
                            goalieBottomY);
    
          
            // corner, top left
            path.moveTo(_margin, _margin * 3 + offsetX);
            path.quadTo(_margin * 3, _margin * 3 + offsetX, _margin * 3, _margin + offsetX);
            
            // corner, bottom left
            path.moveTo(_margin, heightSoccerFieldFloat - _margin + offsetX);
            path.quadTo(_margin * 3, heightSoccerFieldFloat - _margin + offsetX, _margin * 3, heightSoccerFieldFloat + _margin + offsetX);
            
            // corner, top right
            path.moveTo(widthSoccerFieldFloat + _margin, _margin * 3 + offsetX);
            path.quadTo(widthSoccerFieldFloat - _margin, _margin * 3 + offsetX, widthSoccerFieldFloat - _margin, _margin + offsetX);
            
            // corner, bottom right
            path.moveTo(widthSoccerFieldFloat + _margin, heightSoccerFieldFloat - _margin + offsetX);
            path.quadTo(widthSoccerFieldFloat - _margin, heightSoccerFieldFloat - _margin + offsetX, widthSoccerFieldFloat - _margin, heightSoccerFieldFloat + _margin + offsetX);
    
            // lines
            canvas.drawPath(path, linesPaint);

            // soccer field surroundings
            canvas.drawRect(left, top, right, bottom, linesPaint);

            // midpoint circle
            canvas.drawCircle(
                widthSoccerFieldFloat / 2 + _margin, 
                _margin + heightSoccerFieldFloat / 2 + offsetX, 
                widthSoccerFieldFloat / 8,
                linesPaint);
    
            // midpoint dot
            linesPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(
                widthSoccerFieldFloat / 2 + _margin, 
                heightSoccerFieldFloat / 2 + _margin + offsetX, 
                widthSoccerFieldFloat / 44,
                linesPaint);
    
            // penalty dot, upper
            canvas.drawCircle(
                    widthSoccerFieldFloat / 2 + _margin,
                    heightSoccerFieldFloat / 11 + offsetX,
                    widthSoccerFieldFloat / 70,
                    linesPaint);
    
            // penalty dot, lower
            canvas.drawCircle(
                    widthSoccerFieldFloat / 2 + _margin,
                    heightSoccerFieldFloat - heightSoccerFieldFloat / 11 + _margin * 2 + offsetX,
                    widthSoccerFieldFloat / 70,
                    linesPaint);

            
        } catch (Exception ex) {
            Globals.log(ex);
        }
    
    }



    /**
     * Draws the substitutes' panel directly below the field and moves it down with the field when
     * the venue band is shown.
     */
    private void drawSubsArea(final Canvas c) {
        // draw subs area

        try {

            // background paint
            Paint background = new Paint();
            background.setColor(0xFF00630E);
            background.setStyle(Paint.Style.FILL);
            background.setAntiAlias(true);
    
            // rect dimensions
            int left = _margin;
            int top = _margin + _heightSoccerField + _margin;
            int right = _widthSoccerField + _margin;
            int bottom = _heightSubs + _heightSoccerField + _margin;

            // y position
            if (mustDrawVenueNameAndSpectators()) {
                top = top + _margin + _heightVenueAndSpectators;
                bottom = bottom + _margin + _heightVenueAndSpectators;
            }

            // draw background rect
            final Rect rectangle = new Rect(left, top, right, bottom);
            c.drawRect(rectangle, background);

            // lines
            Paint linesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linesPaint.setStyle(Paint.Style.STROKE);          
            linesPaint.setStrokeWidth((float)_margin / 3);
            linesPaint.setColor(0xFF009641);

            // draw subs area surroundings
            c.drawRect(left, top, right, bottom, linesPaint);
    
        } catch (Exception ex) {
            Globals.log(ex);
        }

    }



    /**
     * Fetches a team logo and draws it in the top left corner of the field, or the bottom left
     * corner for the away team. A logo in the memory cache is drawn at once; one that loads later
     * is drawn on the next draw.
     */
    private void drawTeamLogo(String teamLogoGuid, final Canvas canvas, final boolean drawBottom, final Point fromTopBottom) {
        // this function fetches and draws the team logo
    
        try {
            
            // sizes
            final float teamLogoSize = getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
    
            // draws the logo once it is loaded
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    _logoTargets.remove(this);
                    // a logo that arrives after draw() asks for a new draw, which takes it from the memory cache
                    if (from != Picasso.LoadedFrom.MEMORY) {
                        invalidate();
                        return;
                    }
                    try {
                        // draw
                        Bitmap bit = Bitmap.createScaledBitmap(bitmap, (int)teamLogoSize, (int)teamLogoSize, true);
                        if (drawBottom) {
                            canvas.drawBitmap(bit, _margin + _padding, _heightSoccerField - teamLogoSize - _padding + _margin + fromTopBottom.y, _paintBitmap);
                        } else {
                            canvas.drawBitmap(bit, _margin + _padding, _margin + _padding + fromTopBottom.y, _paintBitmap);
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
                @Override
                public void onBitmapFailed (Exception e, Drawable errorDrawable){
                    _logoTargets.remove(this);
                    Globals.log(e);
                }
                @Override
                public void onPrepareLoad (Drawable placeHolderDrawable){
                }
            };
    
            String teamLogo = "http://teamlogos.example/teamlogodarktheme/" + teamLogoGuid + ".png";
            _logoTargets.add(target);
            Team.getPicasso(_activity).load(teamLogo).into(target);
    
        } catch (final Exception ex) {
            Globals.log(ex);
        }
    
    }
    



    /**
     * Writes the formation text right-aligned on the field, near the top for the home team and
     * near the bottom for the away team.
     */
    private void drawFormation(String formation, Canvas c, boolean drawBottom, final Point fromTopBottom) {
        // write formation on the right side of the soccer field
        
        try {
            
            Rect tmpRect = new Rect();
            _paintFormationAndSpectators.getTextBounds(formation.toUpperCase(), 0, formation.length(), tmpRect);
            int height = tmpRect.height(); 

            if (drawBottom) {
                c.drawText(formation, (_widthSoccerField - tmpRect.width()) - _padding + _margin, _heightSoccerField - _padding + _margin + fromTopBottom.y, _paintFormationAndSpectators);
            } else {
                c.drawText(formation, (_widthSoccerField - tmpRect.width()) - _padding + _margin, height + _padding + _margin + fromTopBottom.y, _paintFormationAndSpectators);
            }

        } catch (Exception ex) {        
            Globals.log(ex);
        }
        
    }



    /**
     * Draws an icon for each event of this player. drawLineups is true on the field and false in
     * the subs list, which swaps the sides of cards and substitution icons.
     */
    private void drawCard(Canvas c, int idPlayer, float shirtX, float shirtY, int shirtWidth, int shirtHeight, boolean drawLineups) {
        // put a card icon where appropriate
        
        try {

            // loop liveMatchInfoExtras
            if (_liveMatchInfoExtras != null) {
                for (LiveMatchInfoExtra liveMatchInfoExtra: _liveMatchInfoExtras) {
                    
                    // card belongs?
                    if (liveMatchInfoExtra.getIdPlayerAsInt() == idPlayer) {
                                
                        Drawable drawableCard = null;
                        
                        String idEventType = liveMatchInfoExtra.getIdEventType();

                        // drawLineups is true when drawing players on the field and false when drawing subs:
                        // cards go left of the shirt on the field and right of it in the subs list,
                        // substitution icons the other way round
                        
                        // sizes
                        float width = shirtWidth / 5;
                        float height = width / 12 * 16.5f;

                        // position
                        float x = shirtX + width * 4 + 4;
                        float y = shirtY + shirtHeight - height;
                        
                        if (idEventType.equals("14")) {
                            drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.card_yellow_new); 
                            if (drawLineups) {           
                                x = shirtX - 4;
                            }
                        } else if (idEventType.equals("15")) {
                            drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.card_yellow_second_new); 
                            if (drawLineups) {           
                                x = shirtX - 4;
                            }
                        } else if (idEventType.equals("16")) {
                            drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.card_red_new); 
                            if (drawLineups) {           
                                x = shirtX - 4;
                            }
                        } else if (idEventType.equals("20") || idEventType.equals("32")) {
                            // if substitution
                            if (idEventType.equals("20")) {
                                drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.subs_out_conversely_new); 
                                drawableCard.setTint(Color.WHITE);
                            } else {
                                drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.subs_in_conversely_new); 
                                drawableCard.setTint(Color.WHITE);
                            }
                            if (!drawLineups) {           
                                x = shirtX - 4;
                            }
                            width = (float)(width * 1.3);
                            height = width;
                        } 

                        // if ball or missed penalty
                        if (drawableCard == null && !idEventType.equals("33")) {
                            if (idEventType.equals("9") || idEventType.equals("11")) {
                                // load card image
                                LayerDrawable crossedLayerDrawable = (LayerDrawable)ContextCompat.getDrawable(getContext(), R.drawable.missed_penalty_new); 
                                drawableCard = crossedLayerDrawable;
                                crossedLayerDrawable.getDrawable(0).setTint(Color.WHITE);
                            } else {
                                drawableCard = ContextCompat.getDrawable(getContext(), R.drawable.ic_soccer_ball);
                                drawableCard.setTint(Color.WHITE);
                            }           
                            // sizes
                            width = (float)(width * 1.5);
                            height = width;
                            // second ball, etc cards drawn next to the first one
                            x = shirtX + getBallIcons(idPlayer) * width;
                            // save this ball icon for future reference
                            addBallIcon(idPlayer);
                            y = shirtY;
                        } 

                        // nothing to draw for this event
                        if (drawableCard != null) {
                            Bitmap cardMarker = convertToBitmap(drawableCard, drawableCard.getIntrinsicWidth(), drawableCard.getIntrinsicHeight());
                            cardMarker = Bitmap.createScaledBitmap(cardMarker, (int)width, (int)height, true);

                            c.drawBitmap(cardMarker, x, y, _paintBitmap);
                        }
                        
                    }
                    
                }
            }

        } catch (final Exception ex) {
            Globals.log(ex);
        }
        
    }



    /**
     * Returns how many ball icons have been drawn for the player during the current draw, or 0.
     */
    private int getBallIcons(int idPlayer) {
        // gets how many goal icons this player has
        
        try {

            if (_playerBallIcons.containsKey(idPlayer)) {
                return _playerBallIcons.get(idPlayer);
            }
                    
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        return 0;
        
    }



    /**
     * Counts one more ball icon for the player. It must be called after getBallIcons, so the first
     * icon gets offset 0.
     */
    private void addBallIcon(int idPlayer) {
        // adds one goal icon to this player
        
        try {

            if (_playerBallIcons.containsKey(idPlayer)) {
                int xtra = _playerBallIcons.get(idPlayer);
                xtra++;
                _playerBallIcons.put(idPlayer, xtra);
            } else {
                _playerBallIcons.put(idPlayer, 1);
            }
                    
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
    }



    /**
     * Draws a player's shirt, number and event icons on the field at the player's chain and
     * column.
     */
    private void drawPlayerShirtAndNumber(LineupItem lineupItem, Canvas canvas, int shirtColorID, boolean drawBottom, final Point fromTopBottom) {
        // draw shirt

         try {

            // get shirt color
            int shirtColor = getShirtColor(lineupItem, shirtColorID);

            // get resized and tinted shirt drawable
            Bitmap shirt = getResizedAndTintedShirt(shirtColor, _shirtWidth, _shirtHeight);
            
            // stamp the shirt to correct location
            int shirtX = getLineupX(lineupItem.getPosition()) + _margin;
            int shirtY = getLineupY(lineupItem, drawBottom) + _margin + fromTopBottom.y;
            canvas.drawBitmap(shirt, shirtX, shirtY, _paintBitmap);
                    
            // draw shirt number
            final float width = _paintShirtNumber.measureText(lineupItem.getShirtNumber());
            // The number colour is recomputed for each shirt because the paint is shared with the
            // subs rows.
            _paintShirtNumber.setColor(getContrastColor(shirtColor));
            canvas.drawText(lineupItem.getShirtNumber(), (shirtX + (_shirtWidth / 2.0f) - (width / 2.0f)), shirtY + _shirtHeight * 0.75f, _paintShirtNumber);

            // draw goals and cards (must be the last thing to draw)
            drawCard(canvas, lineupItem.getPersonId(), shirtX, shirtY, _shirtWidth, _shirtHeight, true);
            
         } catch (Exception ex) {
             Globals.log(ex);
        }
        
    }




    /**
     * Returns the top edge of a player's shirt within the field, before the outer margin and the
     * venue offset are added. The team's chains are spread over one half of the field, and the
     * away team (drawBottom true) is mirrored into the other half.
     */
    private int getLineupY(LineupItem lineupItem, boolean drawBottom) {
        // returns the y-coord of a player: the chains of the team are spread over half of the soccer field,
        // the away team (drawBottom true) is mirrored to the other half

        int currentChainNo = getChainNo(lineupItem);

        // get count
        LinkedHashMap<Integer, Integer> chainNoAndCount = drawBottom ? _chainNoAndCountAway : _chainNoAndCountHome;

        // figure out the index of currentChainNo, the first chain if it is not found
        int myIndex = 0;
        // The index is the chain's place in insertion order. fillChainNoAndCount adds the
        // goalkeeper first, so index 0 is the goalkeeper's chain and higher indexes move towards
        // the middle of the field.
        boolean found = false;
        for (int yNumber: chainNoAndCount.keySet()) {
            if (currentChainNo == yNumber) {
                found = true;
                break;
            }
            myIndex++;
        }
        // A chain number not in the map falls back to index 0, so the player is drawn on the
        // goalkeeper's row.
        if (!found) {
            myIndex = 0;
        }

        // The value stays 0 when the map is empty or holds more than six chains, which puts the
        // shirt at the top edge of the field.
        int percentage = 0;
        
        // if there is only one chain
        if (chainNoAndCount.size() == 1) {

            if (myIndex == 0) {
                percentage = 25;           
            }

        // if there are two chains
        } else if (chainNoAndCount.size() == 2) {

            if (myIndex == 0) {
                percentage = 5;           
            } else if (myIndex == 1) {
                percentage = 25;
            }

        // if there are three chains
        } else if (chainNoAndCount.size() == 3) {

            if (myIndex == 0) {
                percentage = 5;           
            } else if (myIndex == 1) {
                percentage = 25;
            } else if (myIndex == 2) {
                percentage = 45;
            }

        } else if (chainNoAndCount.size() == 4) {

            // Four chains are spaced 13 percent apart from 5 to 44. With three chains the last one
            // sits at 45, so both layouts end just before the midline.
            if (myIndex == 0) {
                percentage = 5;           
            } else if (myIndex == 1) {
                percentage = 18;
            } else if (myIndex == 2) {
                percentage = 31;
            } else if (myIndex == 3) {
                percentage = 44;
            }

        } else if (chainNoAndCount.size() == 5) {

            if (myIndex == 0) {
                percentage = 5;           
            } else if (myIndex == 1) {
                percentage = 15;
            } else if (myIndex == 2) {
                percentage = 25;
            } else if (myIndex == 3) {
                percentage = 35;
            } else if (myIndex == 4) {
                percentage = 45;
            }

        } else if (chainNoAndCount.size() == 6) {

            if (myIndex == 0) {
                percentage = 5;           
            } else if (myIndex == 1) {
                percentage = 13;
            } else if (myIndex == 2) {
                percentage = 21;
            } else if (myIndex == 3) {
                percentage = 29;
            } else if (myIndex == 4) {
                percentage = 37;
            } else if (myIndex == 5) {
                percentage = 45;
            }

        }

        // the away team is mirrored vertically
        if (drawBottom) {
            // Mirroring adds one before subtracting. With four chains, index 2 gives 31 for the
            // home team and 100 - 32 = 68 for the away team.
            percentage += 1;
            percentage = 100 - (percentage);
        }                 

        // Integer percent of the field height, minus half a shirt so the value lands on the
        // shirt's centre. With 31 percent, a field height of 1000 and a shirt height of 72, this
        // gives 310 - 36 = 274.
        return (((percentage * _heightSoccerField) / 100) - (_shirtHeight / 2));
            
    }




    /**
     * Draws the referee's shirt and short name near the midline on the right side. A null or empty
     * referee draws nothing.
     */
    private void drawReferee(final Canvas canvas, final Point fromTopBottom) {
        // draw referee

        try {

            if (_lineup.getReferee() == null || _lineup.getReferee().equals("")) return;

            final int margin = getContext().getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);

            // measure the referee name
            Rect tmpRect = new Rect();
            _paintPlayerName.getTextBounds(_lineup.getReferee().toUpperCase(), 0, _lineup.getReferee().length(), tmpRect);
            
            // referee shirt
            final int shirtColor = getContext().getResources().getColor(android.R.color.black);
            Bitmap refShirt = getResizedAndTintedShirt(shirtColor, _shirtWidth, _shirtHeight);
            
            // draw referee shirt
            int shirtX = _widthSoccerField - _shirtWidth - margin;
            // The shirt is raised by one line of name height so the shirt and name together sit
            // around the midline.
            int shirtY = (_heightSoccerField / 2) - (_shirtHeight / 2) + (_margin) - tmpRect.height() + fromTopBottom.y;
            canvas.drawBitmap(refShirt, shirtX, shirtY, _paintBitmap);
            
            // draw referee name
            String name = getPersonNameShort(_lineup.getReferee(), 10);
            Rect tmpRect2 = new Rect();
            _paintPlayerName.getTextBounds(name.toUpperCase(), 0, name.length(), tmpRect2);
            canvas.drawText(name, shirtX + (_shirtWidth / 2) - (tmpRect2.width() / 2), shirtY + _shirtHeight + tmpRect.height(), _paintPlayerName);       

        } catch (Exception ex) {
            Globals.log(ex);
        }
        
    }



    /**
     * Returns the shirt bitmap tinted and scaled, or null on failure. The tint is set on the one
     * shared drawable, so it must be set again before every conversion.
     */
    private Bitmap getResizedAndTintedShirt(int shirtColor, int width, int height) {
        // get resized and colorized shirt drawable
        
        try {

            // get drawable and tint it to appropriate color
            _drawableShirt.setTint(shirtColor);
            
            // convert to bitmap and scale
            Bitmap shirt = convertToBitmap(_drawableShirt, _drawableShirt.getIntrinsicWidth(), _drawableShirt.getIntrinsicHeight());
            return Bitmap.createScaledBitmap(shirt, width, height, true);
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
            
        return null;
        
    }



    /**
     * Returns the colour given by the item, such as "#FF0000", or the resource default when it has
     * none. An unparsable colour returns 0, which is transparent.
     */
    private int getShirtColor(LineupItem lineupItem, int defaultColorId) {

        try {

            // default shirt color
            int defaultShirtColor = getContext().getResources().getColor(defaultColorId);
            
            // set team colors
            if (lineupItem.getShirtColor() != null) {
                defaultShirtColor = Color.parseColor(lineupItem.getShirtColor());
            }        

            return defaultShirtColor;
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        return 0;
        
    }



    /**
     * Uses weights of 299, 587 and 114 per thousand. White gives 255 and black text. Pure red
     * gives 76 and white text. Pure green gives 149 and black text.
     */
    private int getContrastColor(int color) {
        // black text on bright colors, white text on dark colors (perceived brightness)
       
       try {
            int y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
            return y >= 128 ? Color.BLACK : Color.WHITE;
       } catch (final Exception ex) {
           Globals.log(ex);
       }
        
        return 0;
        
    }



    /**
     * Centres the short name under the shirt. The height of "Wg" sets a fixed baseline offset, so
     * names line up whatever their letters.
     */
    private void drawPlayerName(LineupItem li, Canvas canvas, boolean drawBottom, final Point fromTopBottom) {
        // draw player name

         try {

            Rect tmpRect = new Rect();
            _paintPlayerName.getTextBounds("Wg", 0, "Wg".length(), tmpRect);
            int x = getLineupX(li.getPosition()) + _margin;
            int y = getLineupY(li, drawBottom) + _margin + fromTopBottom.y;
            int nameX = x + (_shirtWidth / 2);
            int nameY = y + _shirtHeight;

            // draw the name
            String name = getPersonNameShort(li.getPersonName(), 10);
            Rect tmpRect2 = new Rect();
            _paintPlayerName.getTextBounds(name, 0, name.length(), tmpRect2);
            canvas.drawText(name, nameX - (tmpRect2.width() / 2.0f), nameY + tmpRect.height(), _paintPlayerName);
            
            // draw captain icon, if this guy is the captain
            drawCaptain(li, canvas, x, y);

        } catch (final Exception ex) {
             Globals.log(ex);
        }
        
    }
    
    
    
    /**
     * Shortens a name to the first initial and the last word, for example "John Smith" becomes
     * "J.Smith". A single word stays as it is. A null or blank name returns an empty string.
     */
    private String getPersonNameShort(String name, int maxLength) {
        // returns short person (player, referee, coach) name: the initial of the first name and the last name
        
        try {
            
            if (name != null && !name.trim().equals("")) {

                // trim
                name = name.trim();
                
                // get last part (surname)
                String personNameShort = name.substring(Math.max(name.lastIndexOf(" "), 0));
    
                // split to words
                String[] words = name.split(" ");
    
                // shorten
                if (words.length > 1) {
                    personNameShort = words[0].charAt(0) + "." + personNameShort.trim();
                }
    
                // still too long? cut!
                if (personNameShort.length() > maxLength) {
                    personNameShort = personNameShort.substring(0, maxLength) + ".";
                }
    
                return personNameShort.trim();
            
            } else {
                return "";
            }

        } catch (Exception ex) {
            Globals.log(ex);
            return "";
        }

    }



    /**
     * Draws the drawable onto a new ARGB bitmap of the given size. Failure returns null.
     */
    private Bitmap convertToBitmap(Drawable drawable, int width, int height) {
        // draws the drawable onto a new bitmap of the given size

        try {

            Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
    
            return mutableBitmap;

        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        return null;
        
    }
    
    
        
    /**
     * Returns the left edge of a shirt within the field. Position 11 is centred. Every other
     * position uses its last digit as a column of 10 percent each, so the digit 0 gives the left
     * edge.
     */
    private int getLineupX(int position) {
       // calculates x position

         try {

            int x = 0;
            
            // position 11 is centered, otherwise the last digit gives the column
            if (position == 11) {
                x = 50;
            } else {
                x = (position % 10) * 10;
            }

            // With a field width of 1000 and a shirt width of 90, position 34 gives column 4, so
            // 400 - 45 = 355. Integer division truncates here.
            x = (_widthSoccerField * x / 100) - (_shirtWidth / 2);

            return x;
            
        } catch (Exception ex) {
             Globals.log(ex);
        }

        return 0;
        
    }



    /**
     * Counts players per chain in the order goalkeeper, defenders, midfielders, forwarders.
     * getLineupY relies on this first-seen order, so the map passed in must keep insertion order,
     * as the two LinkedHashMap fields do.
     */
    private void fillChainNoAndCount(HashMap<Integer, Integer> hashMap, LineupForTeam lft) {
        // fill linkedHashMap with chainNo and count
        
        // this cycle fills chainNo and chainNoCount for the drawing part

        try {

            int chainNo;

            // get goal keeper
            chainNo = getChainNo(lft.getGoalKeeper());
            addValue(hashMap, chainNo);

            // get defenders
            for (LineupItem lineupItem : lft.getDefenders()) {  
                chainNo = getChainNo(lineupItem);
                addValue(hashMap, chainNo);
            }

            // get midfielders
            for (LineupItem lineupItem : lft.getMidfielders()) {  
                chainNo = getChainNo(lineupItem);
                addValue(hashMap, chainNo);
            }

            // get forwarders
            for (LineupItem lineupItem : lft.getForwarders()) {  
                chainNo = getChainNo(lineupItem);
                addValue(hashMap, chainNo);
            }
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
    }



    /**
     * Converts the position of a lineup item into its chain (row) number. Positions 21-29 are
     * chain 1, 31-39 chain 2 and so on up to 111-119 as chain 10. Everything else is chain 0,
     * including position 11 and any position ending in 0.
     */
    private int getChainNo(LineupItem li) {
        // Translates li.getPosition() of the lineup to the number of the chain (row) the player is in:
        // positions 21-29 are chain 1, 31-39 chain 2 and so on up to chain 10; anything else is chain 0.

        try {

            int position = li.getPosition();

            if (position >= 21 && position <= 29) return 1;
            if (position >= 31 && position <= 39) return 2;
            if (position >= 41 && position <= 49) return 3;
            if (position >= 51 && position <= 59) return 4;
            if (position >= 61 && position <= 69) return 5;
            if (position >= 71 && position <= 79) return 6;
            if (position >= 81 && position <= 89) return 7;
            if (position >= 91 && position <= 99) return 8;
            if (position >= 101 && position <= 109) return 9;
            if (position >= 111 && position <= 119) return 10;
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        return 0;
        
    }



    /**
     * Increments the count for the key, starting at 1 the first time the key is seen.
     */
    private void addValue(HashMap<Integer, Integer> hashMap, int key) {
        // adds value to hashmap
        
        try {

            if (hashMap.containsKey(key)) {
                int xtra = hashMap.get(key);
                xtra++;
                hashMap.put(key, xtra);
            } else {
                hashMap.put(key, 1);
            }
                    
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
    }



    /**
     * True when either the spectators or the venue name is non-empty. If getSpectators returns
     * null, the exception is caught and the result is false even when a venue is set.
     */
    private boolean mustDrawVenueNameAndSpectators() {
        // we must draw also the Venue and Spectators part on top of the Soccer Field if there is such information

        try {

            if (!_lineup.getSpectators().equals("") || !_lineup.getVenueName().equals("")) return true;
            
        } catch (Exception ex) {
            Globals.log(ex);
        }
        
        return false;

    }



    /**
     * Both values equal the venue band height plus one margin, or 0 when no band is drawn.
     */
    private Point fromTopBottom() {
        // offsets caused by the venue and spectators part, if any

        try {
           
            int y1 = 0;
            int y2 = 0;
            
            if (mustDrawVenueNameAndSpectators()) {
                y1 = _heightVenueAndSpectators + _margin;
                y2 = _heightVenueAndSpectators + _margin;
            }
            
            return new Point(y1, y2);
            
        } catch (final Exception ex) {
            Globals.log(ex);
        }

        return new Point();

    }


}

/*
 * Maps symbolic texture keys to image file paths, held as public static final String constants
 * grouped by asset folder: backgrounds, ui, trophies, effects, board, obstacles,
 * obstacles/letters, donuts, hud and products. Nothing here loads, checks or lists the images, and
 * the class holds no state; callers pass these strings to whatever loader they use. Every path is
 * relative, uses forward slashes, has no leading slash and ends in .png, so it resolves against
 * the caller's asset root. Each value is a compile-time constant, so Java copies it into every
 * class that reads it at that class's compile time; after changing a path, recompile all users.
 */
package com.velmetor.donutparty.core;

/**
 * Defines all the texture keys as constants.
 * 
 */
public class TextureKeys
{
	/**
	 * The maximum number of texture keys.
	 */
	public static final int NUM_TEX_KEYS = 256;

	/**
	 * Private and empty, so no instance can be made; every member is static and is read through
	 * the class name, as in TextureKeys.TEXKEY_UI_BUTTON.
	 */
	private TextureKeys()
	{
	}

	/**
	 * The digit in these names does not follow the file names; go by the strings: CITY1 is the
	 * donut school skyline, CITY2 Los Angeles, CITY3 San Francisco, CITY4 Portland and CITY5
	 * Seattle.
	 */
	public static final String TEXKEY_BACKGROUND_CITY1 = "backgrounds/skyline_donut_school_bg.png";

	public static final String TEXKEY_BACKGROUND_CITY2 = "backgrounds/skyline_los_angeles_bg.png";

	public static final String TEXKEY_BACKGROUND_CITY3 = "backgrounds/skyline_san_francisco_bg.png";

	public static final String TEXKEY_BACKGROUND_CITY4 = "backgrounds/skyline_portland_bg.png";

	public static final String TEXKEY_BACKGROUND_CITY5 = "backgrounds/skyline_seattle_bg.png";

	/**
	 * The only background key with a letter suffix instead of a digit, so it falls outside the
	 * CITY1 to CITY5 numbering.
	 */
	public static final String TEXKEY_BACKGROUND_CITYSD = "backgrounds/skyline_san_diego_bg.png";

	/**
	 * From here to TEXKEY_SETTING_SFX_OFF, every key points into the ui folder except the donut
	 * school decal, which sits in trophies with the other city decals.
	 */
	public static final String TEXKEY_UI_BACK_ARROW = "ui/back_arrow.png";

	public static final String TEXKEY_UI_BUTTON = "ui/button.png";

	/**
	 * Rectangular brown and purple button variants, kept as separate files from the plain
	 * ui/button.png above.
	 */
	public static final String TEXKEY_UI_BUTTON_BROWN = "ui/button_rect_brown.png";
	
	public static final String TEXKEY_UI_BUTTON_PURPLE = "ui/button_rect_purple.png";

	public static final String TEXKEY_UI_LOCK = "ui/lock_photo.png";

	/**
	 * The *_SQUARE file names do not share one pattern (fb_square, gplus_square,
	 * play_games_button), so a search of the ui folder by suffix does not find all three.
	 */
	public static final String TEXKEY_FB_CONNECT = "ui/fb_connect.png";

	public static final String TEXKEY_FB_SQUARE = "ui/fb_square.png";

	public static final String TEXKEY_GP_SQUARE = "ui/gplus_square.png";

	public static final String TEXKEY_PLAYGAMES_SQUARE = "ui/play_games_button.png";

	/**
	 * Donut school is the only city with a photo key, and it has only the _COMPLETE form of its
	 * city name. Each of the five cities further down has both a plain and a _COMPLETE name image.
	 */
	public static final String TEXKEY_PHOTO_DONUT_SCHOOL = "ui/skyline_donut_school_photo.png";

	public static final String TEXKEY_SKYLINE_DONUT_SCHOOL = "ui/skyline_donut_school.png";

	/**
	 * Lives in trophies, not ui, matching the decal keys for the other cities.
	 */
	public static final String TEXKEY_DECAL_DONUT_SCHOOL = "trophies/decal_donut_school.png";

	public static final String TEXKEY_CITY_NAME_DONUT_SCHOOL_COMPLETE = "ui/city_name_donut_school_complete.png";

	/**
	 * Icon images for buttons; the MOVES_FORKS key maps to a file spelled moves_and_forks.
	 */
	public static final String TEXKEY_BUTTON_ICON_MOVES_FORKS = "ui/button_icon_moves_and_forks.png";

	public static final String TEXKEY_BUTTON_ICON_SKIP = "ui/button_icon_skip.png";

	public static final String TEXKEY_BUNTING_WIN = "ui/bunting_win.png";

	public static final String TEXKEY_HUD_BUTTON_UNDERLINE = "ui/button_underline.png";

	/**
	 * Three separate coffee level images, full size, gray and small; each is its own file, so
	 * changing one does not change the others.
	 */
	public static final String TEXKEY_COFFEE_LEVEL = "ui/coffee_level.png";

	public static final String TEXKEY_COFFEE_LEVEL_GRAY = "ui/coffee_level_gray.png";

	public static final String TEXKEY_COFFEE_LEVEL_SMALL = "ui/coffee_level_small.png";

	public static final String TEXKEY_DIALOG_BACK = "ui/dialog_back.png";

	public static final String TEXKEY_HAPPY_FACE = "ui/happy_face.png";

	/**
	 * Toggle settings come as ON/OFF pairs whose ON file has no suffix and whose OFF file adds
	 * _off; for example, TEXKEY_SETTING_MUSIC_ON is ui/setting_music.png and
	 * TEXKEY_SETTING_MUSIC_OFF is ui/setting_music_off.png. SFX maps to files named setting_sound,
	 * and the two LOGOUT keys map to setting_fb and setting_gplus, with no logout in the file
	 * name.
	 */
	public static final String TEXKEY_SETTING_HELP = "ui/setting_help.png";

	public static final String TEXKEY_SETTING_LOGOUT_FB = "ui/setting_fb.png";

	public static final String TEXKEY_SETTING_LOGOUT_GP = "ui/setting_gplus.png";

	public static final String TEXKEY_SETTING_PLAYGAMES = "ui/setting_play_games.png";

	public static final String TEXKEY_SETTING_LIFE_NOTIFY_ON = "ui/setting_notifications.png";

	public static final String TEXKEY_SETTING_LIFE_NOTIFY_OFF = "ui/setting_notifications_off.png";

	public static final String TEXKEY_SETTING_MUSIC_ON = "ui/setting_music.png";

	public static final String TEXKEY_SETTING_MUSIC_OFF = "ui/setting_music_off.png";

	public static final String TEXKEY_SETTING_SFX_ON = "ui/setting_sound.png";

	public static final String TEXKEY_SETTING_SFX_OFF = "ui/setting_sound_off.png";

	/**
	 * Social images; the LEADERBOARD key maps to ui/button_leaderboard.png rather than a social_
	 * file.
	 */
	public static final String TEXKEY_SOCIAL_FRAME = "ui/social_frame.png";

	public static final String TEXKEY_SOCIAL_FRAME_MULTI = "ui/social_frame_multi.png";

	public static final String TEXKEY_SOCIAL_INBOX = "ui/social_inbox.png";

	public static final String TEXKEY_SOCIAL_LEADERBOARD = "ui/button_leaderboard.png";

	public static final String TEXKEY_SOCIAL_OUTBOX = "ui/social_outbox.png";

	/**
	 * Heart images for lives, plain and winged.
	 */
	public static final String TEXKEY_SOCIAL_LIFE = "ui/life_heart.png";

	public static final String TEXKEY_SOCIAL_LIFE_WINGED = "ui/life_heart_winged.png";

	/**
	 * Seven separate truck_ images (two clouds, truck, exhaust, road, sunset, wheel), each with
	 * its own key, so each can be loaded or swapped on its own.
	 */
	public static final String TEXKEY_CLOUD1 = "ui/truck_cloud1.png";
	
	public static final String TEXKEY_CLOUD2 = "ui/truck_cloud2.png";
	
	public static final String TEXKEY_TRUCK = "ui/truck.png";
	
	public static final String TEXKEY_TRUCK_EXHAUST = "ui/truck_exhaust.png";
	
	public static final String TEXKEY_TRUCK_ROAD = "ui/truck_road.png";
	
	public static final String TEXKEY_TRUCK_SUNSET = "ui/truck_sunset.png";
	
	public static final String TEXKEY_TRUCK_WHEEL = "ui/truck_wheel.png";
	
	/**
	 * Each city skyline has a base image and one extra image: trees for Los Angeles, bridge for
	 * Portland, boat for San Diego, bridge for San Francisco and space for Seattle. The San
	 * Francisco and Seattle skyline keys appear further down, after the city names, so the sets
	 * for one city are not next to each other here.
	 */
	public static final String TEXKEY_SKYLINE_LOS_ANGELES = "ui/skyline_los_angeles.png";

	public static final String TEXKEY_SKYLINE_LOS_ANGELES_TREES = "ui/skyline_los_angeles_trees.png";
	
	public static final String TEXKEY_SKYLINE_PORTLAND = "ui/skyline_portland.png";
	
	public static final String TEXKEY_SKYLINE_PORTLAND_BRIDGE = "ui/skyline_portland_bridge.png";
	
	public static final String TEXKEY_SKYLINE_SAN_DIEGO = "ui/skyline_san_diego.png";
	
	public static final String TEXKEY_SKYLINE_SAN_DIEGO_BOAT = "ui/skyline_san_diego_boat.png";
	
	/**
	 * City decals sit in the trophies folder, one per city, named decal_<city>.png.
	 */
	public static final String TEXKEY_DECAL_LOS_ANGELES = "trophies/decal_los_angeles.png";

	public static final String TEXKEY_DECAL_PORTLAND = "trophies/decal_portland.png";
	
	public static final String TEXKEY_DECAL_SAN_DIEGO = "trophies/decal_san_diego.png";
	
	public static final String TEXKEY_DECAL_SAN_FRANCISCO = "trophies/decal_san_francisco.png";

	public static final String TEXKEY_DECAL_SEATTLE = "trophies/decal_seattle.png";

	/**
	 * Each city name has a plain image and a _COMPLETE image whose file adds _complete, as with
	 * ui/city_name_portland.png and ui/city_name_portland_complete.png.
	 */
	public static final String TEXKEY_CITY_NAME_LOS_ANGELES = "ui/city_name_los_angeles.png";

	public static final String TEXKEY_CITY_NAME_LOS_ANGELES_COMPLETE = "ui/city_name_los_angeles_complete.png";

	public static final String TEXKEY_CITY_NAME_PORTLAND = "ui/city_name_portland.png";

	public static final String TEXKEY_CITY_NAME_PORTLAND_COMPLETE = "ui/city_name_portland_complete.png";
	
	public static final String TEXKEY_CITY_NAME_SAN_DIEGO = "ui/city_name_san_diego.png";
	
	public static final String TEXKEY_CITY_NAME_SAN_DIEGO_COMPLETE = "ui/city_name_san_diego_complete.png";
	
	public static final String TEXKEY_CITY_NAME_SAN_FRANCISCO = "ui/city_name_san_francisco.png";

	public static final String TEXKEY_CITY_NAME_SAN_FRANCISCO_COMPLETE = "ui/city_name_san_francisco_complete.png";

	public static final String TEXKEY_CITY_NAME_SEATTLE = "ui/city_name_seattle.png";

	public static final String TEXKEY_CITY_NAME_SEATTLE_COMPLETE = "ui/city_name_seattle_complete.png";

	/**
	 * These two skyline sets belong with the Los Angeles, Portland and San Diego skylines above.
	 */
	public static final String TEXKEY_SKYLINE_SAN_FRANCISCO = "ui/skyline_san_francisco.png";

	public static final String TEXKEY_SKYLINE_SAN_FRANCISCO_BRIDGE = "ui/skyline_san_francisco_bridge.png";
	
	public static final String TEXKEY_SKYLINE_SEATTLE = "ui/skyline_seattle.png";
	
	public static final String TEXKEY_SKYLINE_SEATTLE_SPACE = "ui/skyline_seattle_space.png";

	public static final String TEXKEY_UI_CHEF_HEAD = "ui/chef_head.png";

	public static final String TEXKEY_UI_SETTINGS_GEAR = "ui/settings_gear.png";

	/**
	 * Stars come in left, mid and right triples, and the mid file drops the word mid:
	 * TEXKEY_STAR_MID is ui/star.png. The sets are plain, gray, gray big, gold big and sad.
	 */
	public static final String TEXKEY_STAR_LEFT = "ui/star_left.png";

	public static final String TEXKEY_STAR_MID = "ui/star.png";

	public static final String TEXKEY_STAR_RIGHT = "ui/star_right.png";

	/**
	 * Gray triple: _gray comes after the side name, so TEXKEY_STAR_LEFT_GRAY is
	 * ui/star_left_gray.png and TEXKEY_STAR_MID_GRAY is ui/star_gray.png.
	 */
	public static final String TEXKEY_STAR_LEFT_GRAY = "ui/star_left_gray.png";

	public static final String TEXKEY_STAR_MID_GRAY = "ui/star_gray.png";

	public static final String TEXKEY_STAR_RIGHT_GRAY = "ui/star_right_gray.png";
	
	/**
	 * Big gray triple: _gray_big comes after the side name, as in ui/star_right_gray_big.png.
	 */
	public static final String TEXKEY_STAR_LEFT_GRAY_BIG = "ui/star_left_gray_big.png";

	public static final String TEXKEY_STAR_MID_GRAY_BIG = "ui/star_gray_big.png";

	public static final String TEXKEY_STAR_RIGHT_GRAY_BIG = "ui/star_right_gray_big.png";
	
	/**
	 * Big gold triple: the files have no gold in their names, so TEXKEY_STAR_RIGHT_GOLD_BIG is
	 * ui/star_right_big.png and TEXKEY_STAR_MID_GOLD_BIG is ui/star_big.png.
	 */
	public static final String TEXKEY_STAR_LEFT_GOLD_BIG = "ui/star_left_big.png";

	public static final String TEXKEY_STAR_MID_GOLD_BIG = "ui/star_big.png";

	public static final String TEXKEY_STAR_RIGHT_GOLD_BIG = "ui/star_right_big.png";

	/**
	 * In the sad triple, sad comes before the side in the file name, the reverse of the gray sets:
	 * TEXKEY_STAR_LEFT_SAD is ui/star_sad_left.png.
	 */
	public static final String TEXKEY_STAR_LEFT_SAD = "ui/star_sad_left.png";

	public static final String TEXKEY_STAR_MID_SAD = "ui/star_sad.png";

	public static final String TEXKEY_STAR_RIGHT_SAD = "ui/star_sad_right.png";

	/**
	 * Eight numbered exclamation images, 1 to 8; the digit in each key matches the digit in its
	 * file.
	 */
	public static final String TEXKEY_EXCLAMATION_1 = "ui/effect_exclamation1.png";

	public static final String TEXKEY_EXCLAMATION_2 = "ui/effect_exclamation2.png";

	public static final String TEXKEY_EXCLAMATION_3 = "ui/effect_exclamation3.png";

	public static final String TEXKEY_EXCLAMATION_4 = "ui/effect_exclamation4.png";

	public static final String TEXKEY_EXCLAMATION_5 = "ui/effect_exclamation5.png";

	public static final String TEXKEY_EXCLAMATION_6 = "ui/effect_exclamation6.png";
	
	public static final String TEXKEY_EXCLAMATION_7 = "ui/effect_exclamation7.png";
	
	public static final String TEXKEY_EXCLAMATION_8 = "ui/effect_exclamation8.png";
	
	/**
	 * The five sprinkle colors are not the same set as the six donut colors below: teal has no
	 * donut, and blue and orange have no sprinkle.
	 */
	public static final String TEXKEY_SPRINKLE_GREEN = "ui/sprinkle_green.png";
	
	public static final String TEXKEY_SPRINKLE_PINK = "ui/sprinkle_pink.png";
	
	public static final String TEXKEY_SPRINKLE_PURPLE = "ui/sprinkle_purple.png";
	
	public static final String TEXKEY_SPRINKLE_TEAL = "ui/sprinkle_teal.png";
	
	public static final String TEXKEY_SPRINKLE_YELLOW = "ui/sprinkle_yellow.png";
	
	/**
	 * Ten keys, one for each decimal digit from 0 to 9; the digit in the key matches the file, so
	 * TEXKEY_NUMBER_7 is ui/level_number_7.png.
	 */
	public static final String TEXKEY_NUMBER_0 = "ui/level_number_0.png";
	
	public static final String TEXKEY_NUMBER_1 = "ui/level_number_1.png";
	
	public static final String TEXKEY_NUMBER_2 = "ui/level_number_2.png";
	
	public static final String TEXKEY_NUMBER_3 = "ui/level_number_3.png";
	
	public static final String TEXKEY_NUMBER_4 = "ui/level_number_4.png";
	
	public static final String TEXKEY_NUMBER_5 = "ui/level_number_5.png";
	
	public static final String TEXKEY_NUMBER_6 = "ui/level_number_6.png";
	
	public static final String TEXKEY_NUMBER_7 = "ui/level_number_7.png";

	public static final String TEXKEY_NUMBER_8 = "ui/level_number_8.png";

	public static final String TEXKEY_NUMBER_9 = "ui/level_number_9.png";

	/**
	 * Six firework colors, each a separate file in effects named effect_firework_<color>.png.
	 */
	public static final String TEXKEY_EFFECT_FIREWORK_RED = "effects/effect_firework_red.png";

	public static final String TEXKEY_EFFECT_FIREWORK_BLUE = "effects/effect_firework_blue.png";

	public static final String TEXKEY_EFFECT_FIREWORK_YELLOW = "effects/effect_firework_yellow.png";

	public static final String TEXKEY_EFFECT_FIREWORK_GREEN = "effects/effect_firework_green.png";
	
	public static final String TEXKEY_EFFECT_FIREWORK_WHITE = "effects/effect_firework_white.png";

	public static final String TEXKEY_EFFECT_FIREWORK_PURPLE = "effects/effect_firework_purple.png";

	/**
	 * Corner keys use the BOARD_ prefix and side, step and hole keys use BORDER_, yet every file
	 * here except background.png starts with border_. The corner set runs corner, 2adj, 2opp, 3
	 * and 4; the side set runs side, side_1corner and side_2corner.
	 */
	public static final String TEXKEY_BOARD_CORNER = "board/border_corner.png";

	public static final String TEXKEY_BOARD_CORNER2ADJ = "board/border_corner_2adj.png";
	
	public static final String TEXKEY_BOARD_CORNER2OPP = "board/border_corner_2opp.png";

	public static final String TEXKEY_BOARD_CORNER3 = "board/border_corner_3.png";
	
	public static final String TEXKEY_BOARD_CORNER4 = "board/border_corner_4.png";

	public static final String TEXKEY_BORDER_SIDE = "board/border_side.png";
	
	public static final String TEXKEY_BORDER_SIDE1CORNER = "board/border_side_1corner.png";

	public static final String TEXKEY_BORDER_SIDE2CORNER = "board/border_side_2corner.png";

	public static final String TEXKEY_BORDER_STEP = "board/border_step.png";

	public static final String TEXKEY_BORDER_STEPCORNER = "board/border_step_corner.png";

	/**
	 * The key drops the word hole that its file carries; the same holds for TEXKEY_BORDER_SECTION.
	 */
	public static final String TEXKEY_BORDER_EDGE = "board/border_hole_edge.png";
	
	/**
	 * The one board image whose file is not named border_.
	 */
	public static final String TEXKEY_BOARD_BACK = "board/background.png";
	
	public static final String TEXKEY_BORDER_HOLE = "board/border_hole.png";
	
	public static final String TEXKEY_BORDER_SECTION = "board/border_hole_section.png";

	/**
	 * Effect images in the effects folder, named with the effect_ prefix.
	 */
	public static final String TEXKEY_EXPLOSION = "effects/effect_explosion.png";

	public static final String TEXKEY_SPARKLE_LINE = "effects/effect_sparkle_line.png";
	
	/**
	 * The particle keys span two folders: apple bits, ice shard, powder sprays and snowflake are
	 * in obstacles, and the sparkles are in effects. TEXKEY_PARTICLE_SPARKLE maps to
	 * effects/sparkle.png without the effect_ prefix used by SPARKLE2 and SPARKLE3.
	 */
	public static final String TEXKEY_PARTICLE_APPLE_BITS = "obstacles/apple_bits.png";

	public static final String TEXKEY_PARTICLE_ICE_SHARD = "obstacles/obstacle_ice_shard.png";

	public static final String TEXKEY_PARTICLE_POWDER1 = "obstacles/obstacle_powder_spray1.png";

	public static final String TEXKEY_PARTICLE_POWDER2 = "obstacles/obstacle_powder_spray2.png";

	public static final String TEXKEY_PARTICLE_SNOWFLAKE = "obstacles/obstacle_ice_snowflake.png";

	public static final String TEXKEY_PARTICLE_SPARKLE = "effects/sparkle.png";

	public static final String TEXKEY_PARTICLE_SPARKLE2 = "effects/effect_sparkle2.png";
	
	public static final String TEXKEY_PARTICLE_SPARKLE3 = "effects/effect_sparkle3.png";

	/**
	 * Each of the six donut colors (blue, green, orange, pink, purple, yellow) has six keys:
	 * plain, _BOMB, _BURNED, _H, _POWDER and _V. H and V become stripeh and stripev in the file,
	 * so TEXKEY_DONUT_PINK_V is donuts/donut_pink_stripev.png and TEXKEY_DONUT_PINK_H is
	 * donuts/donut_pink_stripeh.png.
	 */
	public static final String TEXKEY_DONUT_BLUE = "donuts/donut_blue.png";
	
	public static final String TEXKEY_DONUT_BLUE_BOMB = "donuts/donut_blue_bomb.png";

	public static final String TEXKEY_DONUT_BLUE_BURNED = "donuts/donut_blue_burned.png";

	public static final String TEXKEY_DONUT_BLUE_H = "donuts/donut_blue_stripeh.png";

	public static final String TEXKEY_DONUT_BLUE_POWDER = "donuts/donut_blue_powder.png";
	
	public static final String TEXKEY_DONUT_BLUE_V = "donuts/donut_blue_stripev.png";

	public static final String TEXKEY_DONUT_GREEN = "donuts/donut_green.png";
	
	public static final String TEXKEY_DONUT_GREEN_BOMB = "donuts/donut_green_bomb.png";

	public static final String TEXKEY_DONUT_GREEN_BURNED = "donuts/donut_green_burned.png";
	
	public static final String TEXKEY_DONUT_GREEN_H = "donuts/donut_green_stripeh.png";

	public static final String TEXKEY_DONUT_GREEN_POWDER = "donuts/donut_green_powder.png";

	public static final String TEXKEY_DONUT_GREEN_V = "donuts/donut_green_stripev.png";
	
	public static final String TEXKEY_DONUT_ORANGE = "donuts/donut_orange.png";

	public static final String TEXKEY_DONUT_ORANGE_BOMB = "donuts/donut_orange_bomb.png";

	public static final String TEXKEY_DONUT_ORANGE_BURNED = "donuts/donut_orange_burned.png";

	public static final String TEXKEY_DONUT_ORANGE_H = "donuts/donut_orange_stripeh.png";
	
	public static final String TEXKEY_DONUT_ORANGE_POWDER = "donuts/donut_orange_powder.png";

	public static final String TEXKEY_DONUT_ORANGE_V = "donuts/donut_orange_stripev.png";

	public static final String TEXKEY_DONUT_PINK = "donuts/donut_pink.png";

	public static final String TEXKEY_DONUT_PINK_BOMB = "donuts/donut_pink_bomb.png";

	public static final String TEXKEY_DONUT_PINK_BURNED = "donuts/donut_pink_burned.png";
	
	public static final String TEXKEY_DONUT_PINK_H = "donuts/donut_pink_stripeh.png";
	
	public static final String TEXKEY_DONUT_PINK_POWDER = "donuts/donut_pink_powder.png";
	
	public static final String TEXKEY_DONUT_PINK_V = "donuts/donut_pink_stripev.png";
	
	public static final String TEXKEY_DONUT_PURPLE = "donuts/donut_purple.png";

	public static final String TEXKEY_DONUT_PURPLE_BOMB = "donuts/donut_purple_bomb.png";

	public static final String TEXKEY_DONUT_PURPLE_BURNED = "donuts/donut_purple_burned.png";
	
	public static final String TEXKEY_DONUT_PURPLE_H = "donuts/donut_purple_stripeh.png";
	
	public static final String TEXKEY_DONUT_PURPLE_POWDER = "donuts/donut_purple_powder.png";

	public static final String TEXKEY_DONUT_PURPLE_V = "donuts/donut_purple_stripev.png";

	/**
	 * The super donut has three keys (plain, burned, powder) and has no bomb or stripe keys.
	 */
	public static final String TEXKEY_DONUT_SUPER = "donuts/donut_super.png";

	public static final String TEXKEY_DONUT_SUPER_BURNED = "donuts/donut_super_burned.png";
	
	public static final String TEXKEY_DONUT_SUPER_POWDER = "donuts/donut_super_powder.png";
	
	/**
	 * Yellow follows SUPER, so the donut groups run in the alphabetical order of their file names.
	 */
	public static final String TEXKEY_DONUT_YELLOW = "donuts/donut_yellow.png";
	
	public static final String TEXKEY_DONUT_YELLOW_BOMB = "donuts/donut_yellow_bomb.png";

	public static final String TEXKEY_DONUT_YELLOW_BURNED = "donuts/donut_yellow_burned.png";

	public static final String TEXKEY_DONUT_YELLOW_H = "donuts/donut_yellow_stripeh.png";

	public static final String TEXKEY_DONUT_YELLOW_POWDER = "donuts/donut_yellow_powder.png";
	
	public static final String TEXKEY_DONUT_YELLOW_V = "donuts/donut_yellow_stripev.png";

	/**
	 * The apple obstacle files have no obstacle_ prefix, unlike box, ice, oil, sprinkles and
	 * shelf.
	 */
	public static final String TEXKEY_OBS_APPLE1 = "obstacles/apple1.png";

	public static final String TEXKEY_OBS_APPLE2 = "obstacles/apple2.png";

	public static final String TEXKEY_OBS_APPLE3 = "obstacles/apple3.png";

	public static final String TEXKEY_OBS_BOX = "obstacles/obstacle_box.png";

	/**
	 * The FROZEN keys map to files named ice: TEXKEY_OBS_FROZEN2 is obstacles/obstacle_ice2.png.
	 */
	public static final String TEXKEY_OBS_FROZEN1 = "obstacles/obstacle_ice1.png";

	public static final String TEXKEY_OBS_FROZEN2 = "obstacles/obstacle_ice2.png";

	public static final String TEXKEY_OBS_FROZEN3 = "obstacles/obstacle_ice3.png";

	/**
	 * Like the apple files, the smoke file has no obstacle_ prefix.
	 */
	public static final String TEXKEY_OBS_OIL_SMOKE = "obstacles/oil_smoke.png";

	/**
	 * LIQUID1 to LIQUID3 map to obstacle_oil1 to obstacle_oil3; liquid does not appear in the file
	 * name.
	 */
	public static final String TEXKEY_OBS_OIL_LIQUID1 = "obstacles/obstacle_oil1.png";

	public static final String TEXKEY_OBS_OIL_LIQUID2 = "obstacles/obstacle_oil2.png";

	public static final String TEXKEY_OBS_OIL_LIQUID3 = "obstacles/obstacle_oil3.png";

	/**
	 * Five numbered thermometer images, 1 to 5; the digit in each key matches its file.
	 */
	public static final String TEXKEY_OBS_OIL_THERM1 = "obstacles/obstacle_oil_therm1.png";

	public static final String TEXKEY_OBS_OIL_THERM2 = "obstacles/obstacle_oil_therm2.png";

	public static final String TEXKEY_OBS_OIL_THERM3 = "obstacles/obstacle_oil_therm3.png";

	public static final String TEXKEY_OBS_OIL_THERM4 = "obstacles/obstacle_oil_therm4.png";

	public static final String TEXKEY_OBS_OIL_THERM5 = "obstacles/obstacle_oil_therm5.png";

	/**
	 * SPRINKLE in the key becomes the plural sprinkles in the file, as in
	 * obstacles/obstacle_sprinkles1.png.
	 */
	public static final String TEXKEY_OBS_SPRINKLE1 = "obstacles/obstacle_sprinkles1.png";

	public static final String TEXKEY_OBS_SPRINKLE2 = "obstacles/obstacle_sprinkles2.png";

	public static final String TEXKEY_OBS_SPRINKLESPRAY = "obstacles/obstacle_sprinkles_spray.png";

	public static final String TEXKEY_OBS_SHELF = "obstacles/obstacle_shelf.png";

	/**
	 * Twenty-six letter keys, A to Z, in the obstacles/letters subfolder; the letter is uppercase
	 * in the key and lowercase in the file, so TEXKEY_OBS_LETTER_Q is
	 * obstacles/letters/obstacle_letter_q.png.
	 */
	public static final String TEXKEY_OBS_LETTER_A = "obstacles/letters/obstacle_letter_a.png";
	
	public static final String TEXKEY_OBS_LETTER_B = "obstacles/letters/obstacle_letter_b.png";
	
	public static final String TEXKEY_OBS_LETTER_C = "obstacles/letters/obstacle_letter_c.png";
	
	public static final String TEXKEY_OBS_LETTER_D = "obstacles/letters/obstacle_letter_d.png";
	
	public static final String TEXKEY_OBS_LETTER_E = "obstacles/letters/obstacle_letter_e.png";
	
	public static final String TEXKEY_OBS_LETTER_F = "obstacles/letters/obstacle_letter_f.png";
	
	public static final String TEXKEY_OBS_LETTER_G = "obstacles/letters/obstacle_letter_g.png";
	
	public static final String TEXKEY_OBS_LETTER_H = "obstacles/letters/obstacle_letter_h.png";
	
	public static final String TEXKEY_OBS_LETTER_I = "obstacles/letters/obstacle_letter_i.png";
	
	public static final String TEXKEY_OBS_LETTER_J = "obstacles/letters/obstacle_letter_j.png";
	
	public static final String TEXKEY_OBS_LETTER_K = "obstacles/letters/obstacle_letter_k.png";
	
	public static final String TEXKEY_OBS_LETTER_L = "obstacles/letters/obstacle_letter_l.png";
	
	public static final String TEXKEY_OBS_LETTER_M = "obstacles/letters/obstacle_letter_m.png";
	
	public static final String TEXKEY_OBS_LETTER_N = "obstacles/letters/obstacle_letter_n.png";
	
	public static final String TEXKEY_OBS_LETTER_O = "obstacles/letters/obstacle_letter_o.png";
	
	public static final String TEXKEY_OBS_LETTER_P = "obstacles/letters/obstacle_letter_p.png";
	
	public static final String TEXKEY_OBS_LETTER_Q = "obstacles/letters/obstacle_letter_q.png";
	
	public static final String TEXKEY_OBS_LETTER_R = "obstacles/letters/obstacle_letter_r.png";
	
	public static final String TEXKEY_OBS_LETTER_S = "obstacles/letters/obstacle_letter_s.png";
	
	public static final String TEXKEY_OBS_LETTER_T = "obstacles/letters/obstacle_letter_t.png";
	
	public static final String TEXKEY_OBS_LETTER_U = "obstacles/letters/obstacle_letter_u.png";
	
	public static final String TEXKEY_OBS_LETTER_V = "obstacles/letters/obstacle_letter_v.png";
	
	public static final String TEXKEY_OBS_LETTER_W = "obstacles/letters/obstacle_letter_w.png";
	
	public static final String TEXKEY_OBS_LETTER_X = "obstacles/letters/obstacle_letter_x.png";
	
	public static final String TEXKEY_OBS_LETTER_Y = "obstacles/letters/obstacle_letter_y.png";
	
	public static final String TEXKEY_OBS_LETTER_Z = "obstacles/letters/obstacle_letter_z.png";
	
	/**
	 * The gray letter set mirrors A to Z above, with _gray added before .png, so
	 * TEXKEY_OBS_LETTER_Q_GRAY is obstacles/letters/obstacle_letter_q_gray.png.
	 */
	public static final String TEXKEY_OBS_LETTER_A_GRAY = "obstacles/letters/obstacle_letter_a_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_B_GRAY = "obstacles/letters/obstacle_letter_b_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_C_GRAY = "obstacles/letters/obstacle_letter_c_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_D_GRAY = "obstacles/letters/obstacle_letter_d_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_E_GRAY = "obstacles/letters/obstacle_letter_e_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_F_GRAY = "obstacles/letters/obstacle_letter_f_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_G_GRAY = "obstacles/letters/obstacle_letter_g_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_H_GRAY = "obstacles/letters/obstacle_letter_h_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_I_GRAY = "obstacles/letters/obstacle_letter_i_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_J_GRAY = "obstacles/letters/obstacle_letter_j_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_K_GRAY = "obstacles/letters/obstacle_letter_k_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_L_GRAY = "obstacles/letters/obstacle_letter_l_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_M_GRAY = "obstacles/letters/obstacle_letter_m_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_N_GRAY = "obstacles/letters/obstacle_letter_n_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_O_GRAY = "obstacles/letters/obstacle_letter_o_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_P_GRAY = "obstacles/letters/obstacle_letter_p_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_Q_GRAY = "obstacles/letters/obstacle_letter_q_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_R_GRAY = "obstacles/letters/obstacle_letter_r_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_S_GRAY = "obstacles/letters/obstacle_letter_s_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_T_GRAY = "obstacles/letters/obstacle_letter_t_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_U_GRAY = "obstacles/letters/obstacle_letter_u_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_V_GRAY = "obstacles/letters/obstacle_letter_v_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_W_GRAY = "obstacles/letters/obstacle_letter_w_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_X_GRAY = "obstacles/letters/obstacle_letter_x_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_Y_GRAY = "obstacles/letters/obstacle_letter_y_gray.png";
	
	public static final String TEXKEY_OBS_LETTER_Z_GRAY = "obstacles/letters/obstacle_letter_z_gray.png";

	/**
	 * Sits in ui even though the keys after it point into hud.
	 */
	public static final String TEXKEY_BONUS_FORK = "ui/bonus_fork.png";

	public static final String TEXKEY_HUD_BUTTON_GLOW = "hud/button_glow.png";

	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS = "hud/button_purchase_forks.png";

	public static final String TEXKEY_HUD_BUTTON_PURCHASE_MOVES = "hud/button_purchase_moves.png";

	/**
	 * Six numbered images, 1 to 6, alongside the plain purchase forks button; the digit in each
	 * key matches its file.
	 */
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_1 = "hud/button_purchase_forks_on_1.png";
	
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_2 = "hud/button_purchase_forks_on_2.png";
	
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_3 = "hud/button_purchase_forks_on_3.png";
	
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_4 = "hud/button_purchase_forks_on_4.png";
	
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_5 = "hud/button_purchase_forks_on_5.png";
	
	public static final String TEXKEY_HUD_BUTTON_PURCHASE_FORKS_ON_6 = "hud/button_purchase_forks_on_6.png";

	public static final String TEXKEY_HUD_EFFECT_RED_PULSE = "hud/effect_red_pulse.png";

	public static final String TEXKEY_HUD_EFFECT_TEAL_PULSE = "hud/effect_teal_pulse.png";

	public static final String TEXKEY_HUD_ORDERS_GOAL_BOMB = "hud/orders_goal_bomb.png";

	public static final String TEXKEY_HUD_ORDERS_GOAL_STRIPE = "hud/orders_goal_stripe.png";

	public static final String TEXKEY_HUD_PLAY_SCORE_SIGN = "hud/play_score_sign.png";

	public static final String TEXKEY_HUD_PLAY_SECTION_FRAME = "hud/play_section_frame.png";

	/**
	 * Help popup images for match3, match4, match5, match5 corners and orders, each a separate
	 * file.
	 */
	public static final String TEXKEY_HUD_POPUP_HELP_MATCH3 = "hud/popup_help_match3.png";
	
	public static final String TEXKEY_HUD_POPUP_HELP_MATCH4 = "hud/popup_help_match4.png";

	public static final String TEXKEY_HUD_POPUP_HELP_MATCH5 = "hud/popup_help_match5.png";

	public static final String TEXKEY_HUD_POPUP_HELP_MATCH5_CORNERS = "hud/popup_help_match5_corners.png";
	
	public static final String TEXKEY_HUD_POPUP_HELP_ORDERS = "hud/popup_help_orders.png";

	public static final String TEXKEY_HUD_POPUP_SIGN = "hud/popup_sign.png";

	public static final String TEXKEY_HUD_SPRINKLE = "hud/sprinkle.png";

	/**
	 * Holds the same string as TEXKEY_STAR_MID_GRAY, and the next key holds the same string as
	 * TEXKEY_STAR_MID. Equal string literals are interned in Java, so each pair refers to one
	 * String object, and a map keyed by these strings treats both names in a pair as one key. Both
	 * point into ui, not hud.
	 */
	public static final String TEXKEY_HUD_STAR_GRAY_SMALL = "ui/star_gray.png";

	public static final String TEXKEY_HUD_STAR_SMALL = "ui/star.png";
	
	/**
	 * The star meter has three images: empty, fill and frame.
	 */
	public static final String TEXKEY_HUD_STAR_METER_EMPTY = "hud/star_meter_empty.png";

	public static final String TEXKEY_HUD_STAR_METER_FILL = "hud/star_meter_fill.png";

	public static final String TEXKEY_HUD_STAR_METER_FRAME = "hud/star_meter_frame.png";

	/**
	 * Purchase product images in the products folder. Five of these eight files end in _server
	 * (combos, forks, moves, moves and forks, super); lives, skip level and skip city do not.
	 * MOVESFORKS maps to moves_and_forks, SUPERS maps to super and LIVES maps to refill_lives.png.
	 */
	public static final String TEXKEY_IAB_COMBOS = "products/button_purchase_combos_server.png";

	public static final String TEXKEY_IAB_FORKS = "products/button_purchase_forks_server.png";

	public static final String TEXKEY_IAB_LIVES = "products/refill_lives.png";

	public static final String TEXKEY_IAB_MOVES = "products/button_purchase_moves_server.png";

	public static final String TEXKEY_IAB_MOVESFORKS = "products/button_purchase_moves_and_forks_server.png";

	public static final String TEXKEY_IAB_SKIPLEVEL = "products/button_purchase_skip.png";

	public static final String TEXKEY_IAB_SKIPCITY = "products/button_purchase_skip_city.png";

	public static final String TEXKEY_IAB_SUPERS = "products/button_purchase_super_server.png";

}

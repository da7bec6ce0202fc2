/*
 * Loads game data from XML assets and turns it into either a Level or a CitySet. ReadXml reads the
 * file as UTF-8 text and sends it to the extractor chosen by XmlType. Each extractor first calls
 * ParseAndVerifyXmlData, which parses the text with the shared, constructor-configured factory and
 * passes the document to the signature verifier. The extractor then walks the DOM, filling in
 * defaults for optional attributes and throwing DataReaderFailedException on malformed content.
 * GetDefaultFlagsForObjectType supplies the starting flag bits for each grid cell, and a cell's
 * own attribute can replace them.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataReader 
{
	/**
	 * The same charset is used to decode the asset file in ReadXml and to re-encode the text into
	 * bytes for the parser.
	 */
	public static final String sUtf8 = "utf-8";
	public enum XmlType {LEVEL, CITIES};
	/**
	 * Consulted after every parse; a document is returned only when its verifyXML call yields
	 * true.
	 */
	private IPublicSigner mSignatureVerifier;
	/**
	 * Created and configured once in the constructor; each parse gets its own new DocumentBuilder
	 * from it.
	 */
	private DocumentBuilderFactory mDocBuilderFactory;

	public DataReader(IPublicSigner publicSigner)
	{
		mSignatureVerifier = publicSigner;
		// The features must be switched off before any builder is created, because builders take
		// their settings from the factory at creation time.
		mDocBuilderFactory = DocumentBuilderFactory.newInstance();
		// Keep the parser from resolving external entities and DTDs
		DisableFeature(mDocBuilderFactory, "http://xml.org/sax/features/external-general-entities");
		DisableFeature(mDocBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
		DisableFeature(mDocBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	}
	
	/**
	 * Switches off one parser feature. If the parser does not recognise the feature, the exception
	 * is swallowed and that feature is simply left as it was.
	 */
	private static void DisableFeature(DocumentBuilderFactory factory, String feature)
	{
		try
		{
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e)
		{
			// Feature not supported by this parser
		}
	}
	
	// Maps an object type to its default flag bits
	public static int GetDefaultFlagsForObjectType(int objectType)
	{
		// Any type not listed in the switch, such as LETTER, keeps 0, meaning no flag bits are
		// set.
		int ret = 0;
		switch (objectType)
		{
		case GridObjectType.HOLE:
			ret = 6;
			break;
		case GridObjectType.EMPTY:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.WALL:
			ret = GridObjectFlags.RIGID;
			break;			
		case GridObjectType.DONUT_ORANGE_BAR:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_PURPLE_JELLY:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_PINK_HEART:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_YELLOW_TWIST:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_BLUE_ROUND:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_GREEN_HOLES:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.DONUT_SUPER_BOMB:
			ret = GridObjectFlags.PLAYER_MOVEABLE;
			break;
		case GridObjectType.APPLE:
			ret = GridObjectFlags.RIGID;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Reads an internal asset and returns a Level for LEVEL or a CitySet for CITIES, so callers
	 * must cast the result. A null type matches neither branch and yields null.
	 */
	public Object ReadXml(String fileName, XmlType type) throws DataReaderFailedException
	{
		Object returnValue = null;
		
		FileHandle file = Gdx.files.internal(fileName);
		String data = file.readString(sUtf8);
		
		if (type == XmlType.LEVEL)
		{
			returnValue = ExtractLevelData(data, file);
		}
		else if (type == XmlType.CITIES)
		{
			returnValue = ExtractCitiesData(data, file);
		}
		
		return returnValue;
	}
	
	/**
	 * Builds one City per city element, in document order. The required attributes id, nameRsrc
	 * and imgFilePath are read without null checks, so a missing one makes getNamedItem return
	 * null and the chained call throw NullPointerException rather than DataReaderFailedException.
	 */
	private CitySet ExtractCitiesData(String citiesString, FileHandle file) throws DataReaderFailedException 
	{
		CitySet set = new CitySet();
		
		Document doc = ParseAndVerifyXmlData(citiesString, file);

		Node curNode;
		NamedNodeMap attributes;
		int i = 0;
		int j = 0;
		NodeList cityNodes = doc.getElementsByTagName("city");
		int numCities = cityNodes.getLength();
		// The array is sized from the number of city elements, so index i in the loop below always
		// lands in bounds.
		set.Cities = new City[numCities];
		for (i = 0; i < numCities; i++)
		{
			curNode = cityNodes.item(i);
			attributes = curNode.getAttributes();
			
			City city = new City();
			city.Id = attributes.getNamedItem("id").getNodeValue();
			city.NameRsrc = attributes.getNamedItem("nameRsrc").getNodeValue();
			city.ImageFilePath = attributes.getNamedItem("imgFilePath").getNodeValue();
			// Image paths are normalised to asset-relative lowercase form. For example,
			// "/Assets/Maps/Town.PNG" becomes "maps/town.png".
			city.ImageFilePath = city.ImageFilePath.replace("/Assets/", "");
			// The Java literal is two backslash characters, so only a doubled backslash becomes a
			// slash.
			city.ImageFilePath = city.ImageFilePath.replace("\\\\", "/");
			city.ImageFilePath = city.ImageFilePath.toLowerCase();
			
			Node attr = attributes.getNamedItem("minStars");
			// An absent minStars gives 0. A present but non-numeric value throws
			// NumberFormatException.
			city.MinStars = (attr != null ? Integer.parseInt(attr.getNodeValue().trim()) : 0);
			
			attr = attributes.getNamedItem("nameImgFilePath");
			city.NameImgFilePath = (attr != null ? attr.getNodeValue() : "");
			city.NameImgFilePath = city.NameImgFilePath.replace("/Assets/", "");
			city.NameImgFilePath = city.NameImgFilePath.replace("\\\\", "/");
			city.NameImgFilePath = city.NameImgFilePath.toLowerCase();
			
			attr = attributes.getNamedItem("animatedImgFilePath");
			city.AnimatedImgFilePath = (attr != null ? attr.getNodeValue() : "");
			city.AnimatedImgFilePath = city.AnimatedImgFilePath.replace("/Assets/", "");
			city.AnimatedImgFilePath = city.AnimatedImgFilePath.replace("\\\\", "/");
			city.AnimatedImgFilePath = city.AnimatedImgFilePath.toLowerCase();			

			attr = attributes.getNamedItem("animatedImgWidth");
			// -1.0 marks a width that was not given; the height below follows the same rule.
			city.AnimatedImgWidth = (attr != null ? Double.parseDouble(attr.getNodeValue()) : -1.0);
			
			attr = attributes.getNamedItem("animatedImgHeight");
			city.AnimatedImgHeight = (attr != null ? Double.parseDouble(attr.getNodeValue()) : -1.0);

			attr = attributes.getNamedItem("taglineRsrc");
			city.TaglineRsrc = (attr != null ? attr.getNodeValue() : "");
			
			attr = attributes.getNamedItem("completedNameImgFilePath");
			city.CompletedNameImgFilePath = (attr != null ? attr.getNodeValue() : "");
			city.CompletedNameImgFilePath = city.CompletedNameImgFilePath.replace("/Assets/", "");
			city.CompletedNameImgFilePath = city.CompletedNameImgFilePath.replace("\\\\", "/");
			city.CompletedNameImgFilePath = city.CompletedNameImgFilePath.toLowerCase();	
			
			attr = attributes.getNamedItem("decalImgPath");
			city.DecalImgFilePath = (attr != null ? attr.getNodeValue() : "");
			city.DecalImgFilePath = city.DecalImgFilePath.replace("/Assets/", "");
			city.DecalImgFilePath = city.DecalImgFilePath.replace("\\\\", "/");
			city.DecalImgFilePath = city.DecalImgFilePath.toLowerCase();
			
			// Child nodes include whitespace text nodes, so element children are counted in a
			// first pass to size LevelFiles exactly, and the second pass fills it.
			NodeList levelNodes = curNode.getChildNodes();
			int length = levelNodes.getLength();
			Node levelNode;
			NamedNodeMap levelAttr;
			
			int numLevels = 0;
			for (j = 0; j < length; j++)
			{
				levelNode = levelNodes.item(j);
				if (levelNode.getNodeType() == Node.ELEMENT_NODE)
				{
					numLevels++;
				}				
			}
			
			city.LevelFiles = new String[numLevels];
			int curLevel = 0;
			for (j = 0; j < length; j++)
			{
				levelNode = levelNodes.item(j);
				if (levelNode.getNodeType() == Node.ELEMENT_NODE)
				{
					levelAttr = levelNode.getAttributes();
					// Every element child must carry a file attribute; its element name is not
					// checked.
					city.LevelFiles[curLevel] = levelAttr.getNamedItem("file").getNodeValue();
					curLevel++;
				}				
			}
			
			set.Cities[i] = city;
		}
				
		return set;
	}
	
	/**
	 * Builds a Level from the meta, grid and goals elements. Meta and at least one goal are
	 * required, while the grid is optional. Each optional attribute gets its default before it is
	 * looked up, so a missing attribute never leaves a field unset.
	 */
	private Level ExtractLevelData(String levelString, FileHandle file) throws DataReaderFailedException
	{		
		Level level = new Level();
		level.LevelMeta = new Meta();
		
		NamedNodeMap attrs;
		Node attr;
		int i = 0;
		
		Document doc = ParseAndVerifyXmlData(levelString, file);

		NodeList meta = doc.getElementsByTagName("meta");
		// item(0) is null when there is no meta element, so the getAttributes call then fails. The
		// score attribute is likewise mandatory.
		Node metaElement = meta.item(0);
		attrs = metaElement.getAttributes();
		level.LevelMeta.Score = Integer.parseInt(attrs.getNamedItem("score").getNodeValue().trim());
		Node metaAttrib = attrs.getNamedItem("background");
		if (metaAttrib != null)
		{
			level.LevelMeta.BackgroundImagePath = metaAttrib.getNodeValue();
			// Change output file name to .png from .dds
			level.LevelMeta.BackgroundImagePath = level.LevelMeta.BackgroundImagePath.replace(".dds", ".png");
			level.LevelMeta.BackgroundImagePath = level.LevelMeta.BackgroundImagePath.replace("Assets\\\\", "");
			level.LevelMeta.BackgroundImagePath = level.LevelMeta.BackgroundImagePath.replace("\\\\", "/");
			level.LevelMeta.BackgroundImagePath = level.LevelMeta.BackgroundImagePath.toLowerCase();
		}
		else
		{
			level.LevelMeta.BackgroundImagePath = "";
		}
		
		
		level.LevelMeta.InitHudCardTextRsrc = "";
		metaAttrib = attrs.getNamedItem("initHudCardTextRsrc");
		if (metaAttrib != null)
		{
			level.LevelMeta.InitHudCardTextRsrc = metaAttrib.getNodeValue();
		}
		
		level.LevelMeta.InitHudCardImagePath = "";
		metaAttrib = attrs.getNamedItem("initHudCardImagePath");
		if (metaAttrib != null)
		{
			level.LevelMeta.InitHudCardImagePath = metaAttrib.getNodeValue();
			level.LevelMeta.InitHudCardImagePath = level.LevelMeta.InitHudCardImagePath.replace("Assets\\\\", "");
			level.LevelMeta.InitHudCardImagePath = level.LevelMeta.InitHudCardImagePath.replace("\\\\", "/");
			level.LevelMeta.InitHudCardImagePath = level.LevelMeta.InitHudCardImagePath.toLowerCase();
			// Runs after lowercasing, so it also strips a "/Assets/" segment that was written with
			// any letter case.
			level.LevelMeta.InitHudCardImagePath = level.LevelMeta.InitHudCardImagePath.replace("/assets/", "");
		}
		
		level.LevelMeta.DoMovesPanic = true;
		metaAttrib = attrs.getNamedItem("doMovesPanic");
		if (metaAttrib != null)
		{
			// Boolean.parseBoolean yields true only for "true" in any case; any other text gives
			// false. The default of true applies only when the attribute is absent.
			level.LevelMeta.DoMovesPanic = Boolean.parseBoolean(metaAttrib.getNodeValue().trim());
		}
		
		level.LevelMeta.AutoDismissHudCard = true;
		metaAttrib = attrs.getNamedItem("autoDismissHudCard");
		if (metaAttrib != null)
		{
			level.LevelMeta.AutoDismissHudCard = Boolean.parseBoolean(metaAttrib.getNodeValue().trim());
		}
		
		level.LevelMeta.DoFinalExplosions = true;
		metaAttrib = attrs.getNamedItem("doFinalExplosions");
		if (metaAttrib != null)
		{
			level.LevelMeta.DoFinalExplosions = Boolean.parseBoolean(metaAttrib.getNodeValue().trim());
		}

		NodeList grid = doc.getElementsByTagName("grid");
		Node gridElement = grid.item(0);
		// Without a grid element, LevelGrid is never assigned and the code goes straight to the
		// goals.
		if (gridElement != null) 
		{
			attrs = gridElement.getAttributes();
			Node gridAttr = attrs.getNamedItem("width");
			level.LevelGrid = new GridModel();
			level.LevelGrid.Width = Integer.parseInt(gridAttr.getNodeValue().trim());
			
			gridAttr = attrs.getNamedItem("height");
			level.LevelGrid.Height = Integer.parseInt(gridAttr.getNodeValue().trim());
			
			gridAttr = attrs.getNamedItem("maxOilPieces");
			level.LevelGrid.MaxOilPieces = 0;
			if (gridAttr != null)
			{
				level.LevelGrid.MaxOilPieces = Integer.parseInt(gridAttr.getNodeValue().trim());
			}
			
			level.LevelGrid.TurnsToNewOil = 0;
			gridAttr = attrs.getNamedItem("turnsToNewOil");
			if (gridAttr != null)
			{
				level.LevelGrid.TurnsToNewOil = Integer.parseInt(gridAttr.getNodeValue().trim());
			}
			
			// Cells are stored in row-major order. With width 3 and height 2 there are 6 slots,
			// and the cell at row 1, column 2 goes to index 1*3+2 = 5.
			level.LevelGrid.GridObjectsArray = new GridObjectInfo[level.LevelGrid.Width * level.LevelGrid.Height];

			NodeList gridRows = gridElement.getChildNodes();
			int numRows = 0;
			for (i = 0; i < gridRows.getLength(); i++)
			{
				if (gridRows.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					numRows++;
				}
			}
			
			// Checking the row count, and each row's column count below, before filling guarantees
			// that curObjectIndex stays below Width*Height.
			if (numRows != level.LevelGrid.Height)
			{
				throw new DataReaderFailedException("bad grid size");
			}
			
			int curObjectIndex = 0;
			for (i = 0; i < gridRows.getLength(); i++)
			{
				if (gridRows.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					NodeList colNodes = gridRows.item(i).getChildNodes();
					int j;
					int numCols = 0;
					for (j = 0; j < colNodes.getLength(); j++)
					{
						if (colNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
						{
							numCols++;
						}
					}
					
					if (numCols != level.LevelGrid.Width)
					{
						// i indexes all child nodes, text nodes included, so the number in the
						// message is a node-list position and not necessarily the row number.
						throw new DataReaderFailedException("bad grid size in row: " + i);
					}
					

					for (j = 0; j < colNodes.getLength(); j++)
					{
						if (colNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
						{
							Node colNode = colNodes.item(j);
							// The element's text is the object type, for example <c>3</c>.
							// Surrounding whitespace is trimmed before parsing.
							int gridObjectType = Integer.parseInt(colNode.getTextContent().trim());
							int gridObjectFlags = GetDefaultFlagsForObjectType(gridObjectType);
							int freezeLevel = 0;
							int letterColumn = -1;
							int sprinkleLevel = 0;;
							char letter = '0';
							boolean isLetterActive = false;
							int gridObjectFlavor = 0;
							
							NamedNodeMap colAttrs = colNode.getAttributes();

							attr = colAttrs.getNamedItem("flags");
							if (attr != null)
							{
								// A flags attribute replaces the type's default bits entirely
								// instead of adding to them.
								gridObjectFlags = Integer.parseInt(attr.getNodeValue().trim());
							}
							
							attr = colAttrs.getNamedItem("flavor");
							if (attr != null)
							{
								gridObjectFlavor = Integer.parseInt(attr.getNodeValue().trim());
							}
							
							//If can be frozen, pull out freeze level
							if ((gridObjectFlags & GridObjectFlags.FROZEN) != 0)
							{
								// When the FROZEN bit is set but freezeLevel is absent, the level
								// is 1. Without the bit, any freezeLevel attribute is ignored and
								// the level stays 0.
								freezeLevel = 1;
								
								attr = colAttrs.getNamedItem("freezeLevel");
								
								if (attr != null)
								{
									freezeLevel = Integer.parseInt(attr.getNodeValue().trim());
									if (freezeLevel < 0 || freezeLevel > 3)
									{
										throw new DataReaderFailedException("freezeLevel must be between 0 and 3");
									}
								}
							}
							
							//If can be sprinkled, pull out sprinkle level
							if ((gridObjectFlags & GridObjectFlags.SPRINKLED) != 0)
							{
								// Follows the same pattern as the freeze level: 1 by default when
								// the SPRINKLED bit is set, an allowed range of 0 to 2, and 0 when
								// the bit is absent.
								sprinkleLevel = 1;
								
								attr = colAttrs.getNamedItem("sprinkleLevel");
								
								if (attr != null)
								{
									sprinkleLevel = Integer.parseInt(attr.getNodeValue().trim());
									if (sprinkleLevel < 0 || sprinkleLevel > 2)
									{
										throw new DataReaderFailedException("sprinkleLevel must be between 0 and 2");
									}
								}
							}
							
							//If letter, pull out letter
							if (gridObjectType == GridObjectType.LETTER)
							{							
								attr = colAttrs.getNamedItem("letter");

								if (attr == null)
								{
									throw new DataReaderFailedException("no letter attribute for element");
								}
								
								// Only the first character is kept, so "AB" gives 'A'. An empty
								// value throws StringIndexOutOfBoundsException.
								letter = attr.getNodeValue().charAt(0);
									
								attr = colAttrs.getNamedItem("isLetterActive");
								
								if (attr != null)
								{
									isLetterActive = Boolean.parseBoolean(attr.getNodeValue().trim());
								}
								
								attr = colAttrs.getNamedItem("letterColumn");
								
								if (attr != null)
								{
									letterColumn = Integer.parseInt(attr.getNodeValue().trim());
								}
							}
							
							//If apple, pull out apple level
							int appleLevel = -1;
							if (gridObjectType == GridObjectType.APPLE)
							{							
								attr = colAttrs.getNamedItem("appleLevel");
									
								if (attr != null)
								{
									appleLevel = Integer.parseInt(attr.getNodeValue().trim());
								}
							}
							
							//Any object can be oily
							int oilLevel = -1;								
							// The oil level is read for every cell type, and -1 means none was
							// given.
							attr = colAttrs.getNamedItem("oilLevel");
								
							if (attr != null)
							{
								oilLevel = Integer.parseInt(attr.getNodeValue().trim());
							}
							
							//Create the object and add to the array
							level.LevelGrid.GridObjectsArray[curObjectIndex] = new GridObjectInfo();
							level.LevelGrid.GridObjectsArray[curObjectIndex].AppleLevel = appleLevel;
							level.LevelGrid.GridObjectsArray[curObjectIndex].FreezeLevel = freezeLevel;
							level.LevelGrid.GridObjectsArray[curObjectIndex].GridObjectType = gridObjectType;
							level.LevelGrid.GridObjectsArray[curObjectIndex].Letter = letter;
							level.LevelGrid.GridObjectsArray[curObjectIndex].LetterColumn = letterColumn;
							level.LevelGrid.GridObjectsArray[curObjectIndex].IsLetterActive = isLetterActive;
							level.LevelGrid.GridObjectsArray[curObjectIndex].OilLevel = oilLevel;
							level.LevelGrid.GridObjectsArray[curObjectIndex].SprinkleLevel = sprinkleLevel;
							level.LevelGrid.GridObjectsArray[curObjectIndex].GridObjectFlags = gridObjectFlags;									
							level.LevelGrid.GridObjectsArray[curObjectIndex].GridObjectFlavor = gridObjectFlavor;									
									
							curObjectIndex++;
						}
					}
				}
			}
		}
		
		NodeList goalsElements = doc.getElementsByTagName("goals");
		boolean oneGoalExists = false;
		// Goals are read only when there is exactly one goals element. With none or several,
		// oneGoalExists stays false and the "No goals" exception below is thrown.
		if (goalsElements != null && goalsElements.getLength() == 1)
		{
			level.LevelGoals = new LevelGoals();
			level.LevelGoals.MustCompleteAll = false;
			// -1 is left in place for any limit that is not given.
			level.LevelGoals.TimeLimitSeconds = -1;
			level.LevelGoals.MovesAllowed = -1;

			attrs = goalsElements.item(0).getAttributes();
			attr = attrs.getNamedItem("timeLimitSeconds");
			if (attr != null)
			{
				level.LevelGoals.TimeLimitSeconds = Integer.parseInt(attr.getNodeValue().trim());
			}
			attr = attrs.getNamedItem("movesAllowed");
			if (attr != null)
			{
				level.LevelGoals.MovesAllowed = Integer.parseInt(attr.getNodeValue().trim());
			}

			attr = attrs.getNamedItem("mustCompleteAll");
			if (attr != null)
			{
				level.LevelGoals.MustCompleteAll = Boolean.parseBoolean(attr.getNodeValue().trim());
			}
			
			NodeList goalChildren = goalsElements.item(0).getChildNodes();
			Node curEl;
			NamedNodeMap curElAttr;
			// Each child node sets oneGoalExists, and element names are compared
			// case-insensitively, so "Points" and "points" both match. Unrecognised names are
			// skipped.
			for (i = 0; goalChildren != null && i < goalChildren.getLength(); i++)
			{
				oneGoalExists = true;
				curEl = goalChildren.item(i);
				curElAttr = curEl.getAttributes();
				String nodeName = curEl.getNodeName();
				if (nodeName.toLowerCase().equals("points"))
				{
					level.LevelGoals.Points = new PointsGoalDesc();
					level.LevelGoals.Points.MustClearSprinkles = false;
					level.LevelGoals.Points.MinPoints = -1;
					level.LevelGoals.Points.MidPoints = -1;
					level.LevelGoals.Points.MaxPoints = -1;
					
					Node pointsAttr = curElAttr.getNamedItem("clearSprinkles");
					if (pointsAttr != null)
					{
						level.LevelGoals.Points.MustClearSprinkles = Boolean.parseBoolean(pointsAttr.getNodeValue().trim());
					}
					
					pointsAttr = curElAttr.getNamedItem("minPoints");
					if (pointsAttr != null)
					{
						// Point thresholds are parsed as long, and each missing one stays -1.
						level.LevelGoals.Points.MinPoints = Long.parseLong(pointsAttr.getNodeValue());
					}
					
					pointsAttr = curElAttr.getNamedItem("midPoints");
					if (pointsAttr != null)
					{
						level.LevelGoals.Points.MidPoints = Long.parseLong(pointsAttr.getNodeValue());
					}
					
					pointsAttr = curElAttr.getNamedItem("maxPoints");
					if (pointsAttr != null)
					{
						level.LevelGoals.Points.MaxPoints = Long.parseLong(pointsAttr.getNodeValue());
					}					
				}
				else if (nodeName.toLowerCase().equals("orders"))
				{
					NodeList orderNodes = curEl.getChildNodes();
					int j;
					int numOrders = 0;
					for (j = 0; j < orderNodes.getLength(); j++)
					{
						if (orderNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
						{
							numOrders++;
						}
					}					
					
					// The array is sized from the number of element children. More than 4 orders
					// causes the method to fail instead of returning a level.
					level.LevelGoals.Orders = new OrderGoalDesc[numOrders];
					
					if (level.LevelGoals.Orders.length > 4)
					{
						throw new DataReaderFailedException("too many orders");
					}
					
					int orderCount = 0;
					for (j = 0; j < orderNodes.getLength(); j++)
					{
						Node orderNode;
						NamedNodeMap orderAttrs;
						if (orderNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
						{
							orderNode = orderNodes.item(j);
							orderAttrs = orderNode.getAttributes();
							
							OrderGoalDesc goal = new OrderGoalDesc();
							
							// pieceType, pieceFlavor and targetNum are all required on each order
							// element.
							goal.PieceType = Integer.parseInt(orderAttrs.getNamedItem("pieceType").getNodeValue().trim());
							goal.PieceFlavor = Integer.parseInt(orderAttrs.getNamedItem("pieceFlavor").getNodeValue().trim());
							goal.TargetNumber = Integer.parseInt(orderAttrs.getNamedItem("targetNum").getNodeValue().trim());							
							level.LevelGoals.Orders[orderCount] = goal;
							oneGoalExists = true;
							orderCount++;
						}
					}					
				}
				else if (nodeName.toLowerCase().equals("word"))
				{
					level.LevelGoals.Word = new WordGoalDesc();					

					NamedNodeMap curElAttrs = curEl.getAttributes();
					Node attrib = curElAttrs.getNamedItem("word");
					
					if (attrib == null)
					{
						throw new DataReaderFailedException("no word provided");
					}
					
					level.LevelGoals.Word.Word = attrib.getNodeValue();
					// The defaults are a drop radius of 1 and at most 3 letters on the board.
					// Either can be overridden by its attribute below.
					level.LevelGoals.Word.LetterColumnDropRadius = 1;
					level.LevelGoals.Word.MaxLettersOnBoard = 3;
					
					attrib = curElAttrs.getNamedItem("letterColumnDropRadius");
					
					if (attrib != null)
					{
						level.LevelGoals.Word.LetterColumnDropRadius = Integer.parseInt(attrib.getNodeValue().trim());
					}
					
					attrib = curElAttrs.getNamedItem("maxLettersOnBoard");
					
					if (attrib != null)
					{
						level.LevelGoals.Word.MaxLettersOnBoard = Integer.parseInt(attrib.getNodeValue().trim());
					}
					
					oneGoalExists = true;
				}
			}
		}
		
		if (!oneGoalExists)
		{
			throw new DataReaderFailedException("No goals");
		}
		
		return level;
	}
	
	/**
	 * Returns a parsed document only after the signature verifier accepts it. Builder creation
	 * failure, parse failure and rejection all end in DataReaderFailedException. Parse errors are
	 * first logged under the "XML" tag, and a VelmetorSignatureException is wrapped so its cause
	 * is kept.
	 */
	private Document ParseAndVerifyXmlData(String data, FileHandle file) throws DataReaderFailedException
	{
		Document doc;
		DocumentBuilder builder = null;
		try 
		{
			builder = mDocBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) 
		{
		}
		
		doc = null;
		if (builder != null)
		{
			// The text is re-encoded to UTF-8 bytes so the parser reads a byte stream in the same
			// charset the file was decoded with.
			InputStream stream = new ByteArrayInputStream(data.getBytes(Charset.forName(sUtf8)));
			if (stream != null)
			{
				try 
				{
					doc = builder.parse(stream);
				} catch (IOException e) 
				{
					Gdx.app.log("XML", e.getMessage());
				} catch (SAXException e) 
				{
					Gdx.app.log("XML", e.getMessage());
				}
			}
		}
		
		boolean verified = false;
		if (doc != null)
		{
			try {
				verified = mSignatureVerifier.verifyXML(doc);
			} catch (VelmetorSignatureException e) 
			{
				throw new DataReaderFailedException(e);
			}
		}

		// This single check covers three cases: a null doc, because builder creation or parsing
		// failed; a verifier that returned false; and success, where verified is true.
		if (!verified)
		{
			throw new DataReaderFailedException("SIG SEGV 02R");
		}
		return doc;
	}
}

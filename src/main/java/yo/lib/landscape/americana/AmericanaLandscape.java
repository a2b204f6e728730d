/*
 * Builds the Americana town landscape and owns its wind and sound models. doInit hangs the sky on
 * the root part and fills a land season book with layers whose parallax distances shrink from
 * distant scenery to the street. The street life part holds the front house line, the New Year
 * tree, the snowman and the Halloween part. The wind model and the optional sound controller
 * follow the landscape's play state through doContentPlay, and doDispose releases them.
 * setupScreenshot replaces the street actors with a fixed, hand-placed scene.
 */
package yo.lib.landscape.americana;

import dragonBones.Armature;
import dragonBones.animation.Animation;

import rs.lib.Range;
import rs.lib.RsDirection;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.newyearTree.NewyearTreePart;
import yo.lib.landscape.AmeliePart;
import yo.lib.landscape.americana.firstLine.HouseLine1;
import yo.lib.landscape.americana.secondLine.HouseLine2;
import yo.lib.landscape.americana.street.AmericanaStreetLife;
import yo.lib.sound.americana.AmericanaSoundController;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.AirCoveredPart;
import yo.lib.stage.landscape.parts.BirdsPart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.lib.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;
import yo.lib.stage.util.DynamicWindModel;
import yo.lib.town.bike.Bike;
import yo.lib.town.cafe.CafeChairLocation;
import yo.lib.town.car.CarStreet;
import yo.lib.town.car.FordCrown;
import yo.lib.town.car.Mustang;
import yo.lib.town.car.Pobeda;
import yo.lib.town.car.SchoolBus;
import yo.lib.town.car.Taxi;
import yo.lib.town.cat.Cat;
import yo.lib.town.cat.CatBody;
import yo.lib.town.dog.Dog;
import yo.lib.town.dog.DogBody;
import yo.lib.town.man.ClassicCreatureFactory;
import yo.lib.town.man.Man;
import yo.lib.town.man.ManBody;
import yo.lib.town.man.NewMan;
import yo.lib.town.motorbike.Harley;
import yo.lib.town.motorbike.Motorbike;
import yo.lib.town.street.MenController;
import yo.lib.town.street.Street;
import yo.lib.town.street.StreetLocation;

public class AmericanaLandscape extends Landscape {
	public ClassicSkyLandscapePart sky;
	public static final float DISTANCE_GROUND1_FRONT = 150.0F;
	private static final float DISTANCE_GROUND1_BACK = 250.0F;
	private static final float DISTANCE_GROUND2_BACK = 280.0F;
	private static final float DISTANCE_BIRDS = 400.0F;
	public static final float SECOND_LINE_PARALLAX_DISTANCE = 275.0F;
	public static final float STREET_PARALLAX_DISTANCE = 220.0F;
	public static final float PIXELS_PER_METER = 3.967742F;
	private LandSeasonBook myLandSeasonBook;
	private DynamicWindModel myWindModel;
	private AmericanaSoundController mySoundController;
	public HouseLine1 houseLine1;
	public HouseLine2 houseLine2;
	public AmericanaStreetLife streetLife;

	/**
	 * Land parallax is measured at the street distance (220), the same distance the street life
	 * and the front ground use.
	 */
	public AmericanaLandscape() {
		setParallaxFocalLength(1.0F);
		setParallaxDistanceToLand(STREET_PARALLAX_DISTANCE);
		setLandParallaxRadiusVector(40.0F, 10.0F);

		setFlashScale(1.066666675F);
	}

	protected void doInit() {
		// Converts the base meters-to-pixels factor to the current vector scale; at scale 2 this
		// gives about 7.94 pixels per meter.
		pixelsPerMeter = PIXELS_PER_METER * getVectorScale();

		myWindModel = new DynamicWindModel();
		myWindModel.setStageModel(getStageModel());
		// The wind model starts in the landscape's current play state; doContentPlay keeps it in
		// step afterwards.
		myWindModel.setPlay(isPlay());

		sky = new ClassicSkyLandscapePart("sky", "land");

		// The sky goes under the root part rather than the land part, so it sits outside the
		// season book.
		getRootPart().add(sky);

		myLandSeasonBook = new LandSeasonBook("landSeasonBook");
		myLandPart.add(myLandSeasonBook);

		// The mountains, lakes (700), trees (500), second house line (275) and street (220) are
		// given ever smaller parallax distances.
		Mountains mountains = new Mountains();
		myLandSeasonBook.add(mountains);

		Ozerki ozerki = new Ozerki();
		ozerki.setParallaxDistance(700.0F);
		myLandSeasonBook.add(ozerki);

		Trees trees = new Trees();
		trees.setParallaxDistance(500.0F);
		myLandSeasonBook.add(trees);

		WaterPump pump = new WaterPump();
		myLandSeasonBook.add(pump);

		WaterTower waterTower = new WaterTower();
		myLandSeasonBook.add(waterTower);

		this.houseLine2 = new HouseLine2("secondLine");
		this.houseLine2.setParallaxDistance(SECOND_LINE_PARALLAX_DISTANCE);
		myLandSeasonBook.add(this.houseLine2);

		// The rear ground strip runs from 250 to 280, which is where the front strip (150 to 250)
		// ends. Its far edge follows the second line's parallax and its near edge follows the
		// street's.
		AirCoveredPart ground2 = new AirCoveredPart("ground2", DISTANCE_GROUND1_BACK, DISTANCE_GROUND2_BACK);
		ground2.snowInWinter = true;
		ground2.setParallaxDistance(SECOND_LINE_PARALLAX_DISTANCE);
		ground2.setNearParallaxDistance(STREET_PARALLAX_DISTANCE);
		// The rear ground is a child of the second house line, not of the season book directly.
		this.houseLine2.add(ground2);

		AirCoveredPart ground1 = new AirCoveredPart("ground1", DISTANCE_GROUND1_FRONT, DISTANCE_GROUND1_BACK);
		ground1.snowInWinter = true;
		ground1.setParallaxDistance(STREET_PARALLAX_DISTANCE);
		myLandSeasonBook.add(ground1);

		this.streetLife = new AmericanaStreetLife("streetLife");
		this.streetLife.setParallaxDistance(STREET_PARALLAX_DISTANCE);
		myLandSeasonBook.add(this.streetLife);

		// The front house line is a child of the street life, so it shares the street's parallax
		// distance.
		this.houseLine1 = new HouseLine1();
		this.streetLife.add(this.houseLine1);

		BirdsPart birds = new BirdsPart(DISTANCE_BIRDS, "birds", "secondLine");
		birds.setParallaxDistance(Float.NaN);
		birds.birdType = "crow";
		myLandSeasonBook.add(birds);
		// The vector height is set after the birds part has been added to the season book.
		birds.setVectorHeight(150.0F);

		NewyearTreePart newyearTree = new NewyearTreePart(224.0F, "newyearTree", "shadow");
		newyearTree.vectorX = 578.0F;
		newyearTree.vectorY = 1135.0F;
		// The pseudo z is the distance in meters times pixels per meter: at vector scale 1, 224 m
		// gives about 888.8. The snowman's 226 m gives about 896.7.
		newyearTree.setPseudoZ(224.0F * pixelsPerMeter);
		this.streetLife.add(newyearTree);

		SnowmanPart snowman = new SnowmanPart("snowman", "shadow");
		snowman.scale = (0.6F * getVectorScale());
		snowman.vectorX = 450.0F;
		snowman.vectorY = 1130.0F;
		snowman.setPseudoZ(226.0F * pixelsPerMeter);
		snowman.setDistance(226.0F);
		this.streetLife.add(snowman);

		AirplanesPart airplanes = new AirplanesPart();
		// Airplanes appear between y 500 and 850 and at distances of 500 to 2500.
		airplanes.yRange = new Range(500.0F, 850.0F);
		airplanes.distanceRange = new Range(500.0F, 2500.0F);
		myLandSeasonBook.add(airplanes);

		AmericanaHalloweenPart halloween = new AmericanaHalloweenPart();
		this.streetLife.add(halloween);

		myLandPart.add(new AmeliePart());

		// The sound controller exists only when the stage model has a sound manager, which is why
		// doDispose and doContentPlay check it for null.
		if (getStageModel().soundManager != null) {
			mySoundController = new AmericanaSoundController(getStageModel(), myWindModel);
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}
	}

	protected void doDispose() {
		// The wind model and the sound controller are released and the part references cleared
		// before the base class disposes the rest.
		this.myWindModel.dispose();
		this.myWindModel = null;

		if (this.mySoundController != null) {
			this.mySoundController.dispose();
			this.mySoundController = null;
		}

		this.houseLine1 = null;
		this.houseLine2 = null;
		this.streetLife = null;
		super.doDispose();
	}

	protected void doContentPlay(boolean value) {
		// Runs the base class play handling first, then passes the same flag on to wind and sound.
		super.doContentPlay(value);

		this.myWindModel.setPlay(value);

		if (this.mySoundController != null) {
			this.mySoundController.setPlay(value);
		}
	}

	public DynamicWindModel getWindModel() {
		return this.myWindModel;
	}

	public LandSeasonBook getLandSeasonBook() {
		return this.myLandSeasonBook;
	}

	/**
	 * Empties the street, fills the men controller with 15, and then places every actor at a fixed
	 * x in vector units times the vector scale. Street 0 must be a car street with at least two
	 * lanes, and streets 1 and 3 and roads 2 and 4 must also exist.
	 */
	public void setupScreenshot(String actorsMenu) {
		this.streetLife.clear();
		this.streetLife.getMenController().saturate(15);
		CarStreet streetBus = (CarStreet)this.streetLife.streets.get(0);
		StreetLocation busLocation = new StreetLocation();
		busLocation.lane = streetBus.lanes[1];
		busLocation.x = (180.0F * getVectorScale());
		SchoolBus bus = new SchoolBus(this.streetLife);
		bus.setStreetLocation(busLocation);

		StreetLocation car1Location = new StreetLocation();
		car1Location.lane = streetBus.lanes[0];
		car1Location.x = (520.0F * getVectorScale());
		Pobeda pobeda = new Pobeda(this.streetLife);
		pobeda.setColor(5733283);
		pobeda.setStreetLocation(car1Location);

		StreetLocation car2Location = new StreetLocation();
		car2Location.lane = streetBus.lanes[0];
		car2Location.x = (900.0F * getVectorScale());
		FordCrown police = new FordCrown(this.streetLife);
		police.police = true;
		police.setStreetLocation(car2Location);
		// Only the police car gets the stage ticker and play, so that its beacon can animate.
		police.setTicker(getStageModel().ticker);
		police.setPlay(true);
		police.setBeaconOn(true);

		StreetLocation car3Location = new StreetLocation();
		car3Location.lane = streetBus.lanes[1];
		car3Location.x = (1090.0F * getVectorScale());
		Taxi taxi = new Taxi(this.streetLife);
		taxi.taxi = false;
		taxi.setColor(13727899);
		taxi.setStreetLocation(car3Location);

		// The Mustang goes on street 3, lane 0, at x 825.
		CarStreet streetMustang = (CarStreet)this.streetLife.streets.get(3);

		streetMustang = (CarStreet)this.streetLife.streets.get(3);

		StreetLocation carLocation = new StreetLocation();
		carLocation.lane = streetMustang.lanes[0];
		carLocation.x = (825.0F * getVectorScale());
		Mustang car = new Mustang(this.streetLife);
		car.setColor(6660951);
		car.setStreetLocation(carLocation);

		// A black cat at half the vector scale, shown in profile, standing on the z2 edge of
		// street 1.
		Cat cat = (Cat)ClassicCreatureFactory.create(this.streetLife.getCreatureContext(), "cat");
		cat.vectorScale = (0.5F * getVectorScale());
		cat.setDirection(1);
		Street catStreet = this.streetLife.streets.get(1);
		CatBody catBody = cat.getCatBody();
		catBody.setStyle(CatBody.BLACK);
		catBody.selectArmature("Profile");
		cat.setX(800.0F * getVectorScale());
		cat.setZ(catStreet.z2 - 0.0F * getVectorScale());
		this.streetLife.addActor(cat);

		MenController menController = this.streetLife.getMenController();
		Man newMan = menController.getFactory().createMan("new_man");
		ManBody manBody = newMan.getManBody();
		newMan.profileProjection = true;
		newMan.randomise();
		StreetLocation location = new StreetLocation();
		Street street = (Street)this.streetLife.roads.get(2);
		location.road = street;
		location.x = (380.0F * getVectorScale());
		location.z = (street.z2 - 0.0F * getVectorScale());
		location.direction = 2;
		// Places the man on the z2 edge of road 2, facing direction 2.
		newMan.selectStreetLocation(location);

		Armature armature = manBody.getCurrentArmature();
		Animation animation = armature.getAnimation();
		// Freezes the walk cycle on the default animation and advances it by 0.8, so the man is
		// caught in a fixed pose.
		animation.gotoAndStop("default");
		animation.advanceTime(0.8F);

		Dog dog = (Dog)ClassicCreatureFactory.create(this.streetLife.getCreatureContext(), "dog");
		DogBody dogBody = dog.getDogBody();
		dogBody.color = 0;
		dog.randomise();
		dogBody.selectArmature("Profile");
		dog.vectorScale = (0.35F * getVectorScale());
		float manX = newMan.getX();
		// The dog walks 20 units ahead of the man in his direction, at the same z, direction and
		// speed, as if on a leash.
		dog.setX(manX + 20.0F * RsDirection.getSign(newMan.getDirection()));
		dog.setZ(newMan.getZ());
		dog.setDirection(newMan.getDirection());
		dog.setSpeed(newMan.getSpeed());
		this.streetLife.addActor(dog);

		Motorbike motorbike = new Harley(this.streetLife);
		motorbike.randomise();

		Man biker = (Man)ClassicCreatureFactory.create(this.streetLife.getCreatureContext(), "new_man");
		biker.setInteractive(false);
		biker.canBeBig = false;
		// The biker has no projector of his own and takes his z from the motorbike.
		biker.setProjector(null);
		biker.setZ(motorbike.getZ());
		biker.role = NewMan.BIKER;
		biker.randomise();
		Armature bikerArmature = biker.getBody().selectArmature("Sit");
		Animation bikerAnim = bikerArmature.getAnimation();
		bikerAnim.gotoAndStop("harley_driver");

		// Hides the right-side arm and leg bones, leaving only the left side of the sitting driver
		// visible.
		bikerArmature.findBone("ShoulderRight").setVisible(false);
		bikerArmature.findBone("ForearmRight").setVisible(false);
		bikerArmature.findBone("ThighRight").setVisible(false);
		bikerArmature.findBone("LegRight").setVisible(false);
		motorbike.selectDriver(biker);

		CarStreet streetMotorbike = (CarStreet)this.streetLife.streets.get(0);
		StreetLocation motorbikeLocation = new StreetLocation();
		motorbikeLocation.lane = streetMotorbike.lanes[1];
		motorbikeLocation.x = (680.0F * getVectorScale());
		motorbike.setStreetLocation(motorbikeLocation);

		// The cyclist is built separately from the bike, which gets the actors sprite tree, this
		// landscape, the man and the bike symbol sign.
		Man man = (Man)ClassicCreatureFactory.create(this.streetLife.getCreatureContext(), "new_man");
		man.vectorScale = (0.35F * getVectorScale());
		man.canBeBig = false;
		man.randomise();
		man.setDirection(1);

		DisplayObjectContainer signDob = (DisplayObjectContainer)this.streetLife.getActorsSpriteTree().buildDobForKey("BikeSymbol");
		Bike bike = new Bike(this.streetLife.getActorsSpriteTree(), this, man, signDob);
		bike.build();

		StreetLocation location1 = new StreetLocation();
		Street street1 = (Street)this.streetLife.roads.get(4);
		location1.road = street1;
		location1.x = (590.0F * getVectorScale());
		location1.z = (street1.z2 - 0.0F * getVectorScale());
		// The cyclist is added as an actor first and only then given z and x from road 4's
		// location; location1 itself is never passed to him.
		this.streetLife.addActor(man);
		man.setZ(location1.z);
		man.setX(location1.x);

		// Fills both chairs of one cafe chair pair with seated men.
		CafeChairLocation[] chairPair = this.streetLife.getCafe().getChairPair();
		menController.spawnManInChair(chairPair[0]);
		menController.spawnManInChair(chairPair[1]);
	}
}

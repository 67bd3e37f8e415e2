package com.dorroto.candy.blast.legend.actors.ball;

/**
 * Kinds of roll ball, each with a numeric id. getRollBallTypeById maps ids 0 to 6 back to their
 * type and any other id, such as -1 or 9, to NOMARL.
 */
public enum RollBallType {
	NOMARL(-1), BACK(0), CAIQIU(1), BOOM(2), LASER(3), STOP(4), ARROW(5), SLOWLYSPEED(6);
	
	private int id;
	
	private RollBallType(int id){
		this.id = id;
	}
	
	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public static RollBallType getRollBallTypeById(int id){
		switch(id){
		case 0:
			return BACK;			
		case 1:
			return CAIQIU;
		case 2:
			return BOOM;
		case 3:
			return LASER;
		case 4:
			return STOP;
		case 5:
			return ARROW;
		case 6:
			return SLOWLYSPEED;
		default:
			return NOMARL;
		}
	}
}

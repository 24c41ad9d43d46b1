package sul;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

// Робот-перехватчик
public class Lunar extends AdvancedRobot {
	/**
	 * Static fields keep their values between rounds, but only the target distance is reset in
	 * run.
	 */
	static double trackingTargetDistance; // Дистанция до текущей цели
	static double forceX;  // Результирующая сила по X
    static double forceY;  // Результирующая сила по Y
    
	public void run() { // Основной метод
		// Вращение пушки не должно зависеть от вращения корпуса
		setAdjustGunForRobotTurn(true);
		// Обнаружение любого робота должно считаться эквивалентным
		// обнаружению дальней цели
        trackingTargetDistance = Double.POSITIVE_INFINITY;
        // Непрерывное сканирование
        setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
    }
	
	public void onScannedRobot(ScannedRobotEvent e) {
        // Определение дистанции до робота
        double distance = e.getDistance();
        // Определение абсолютного пеленга (угла) до робота
        double absoluteBearing =
            e.getBearingRadians() + getHeadingRadians();
        // Вклад обнаруженного робота (отталкивающего заряда)
        // в результирующий силовой вектор
        double deltaForceX = -Math.sin(absoluteBearing) / distance;
        // Sin goes to X and cos to Y because Robocode angles run clockwise from north; the atan2
        // call below takes (x, y) in the same order.
        double deltaForceY = -Math.cos(absoluteBearing) / distance;
        // Затухание предыдущего силового вектора
        forceX *= 0.865;
        // Each scan keeps 0.865 of the old force, so an old push falls to about half (0.865^5 ≈
        // 0.48) after five more scans.
        forceY *= 0.865;
        // Добавление данного силового вектора
        forceX += deltaForceX;
        forceY += deltaForceY;
        // Если обнаружен робот ближе текущей цели
        // (с допуском 160), он становится новой целью
        if (distance < trackingTargetDistance+160) {
            // Запоминание дистанции до новой цели
            trackingTargetDistance = distance;
            // Наведение пушки в сторону рассматриваемого робота
            setTurnGunRightRadians(Utils.normalRelativeAngle(
                  absoluteBearing - getGunHeadingRadians()));
        }
        // Определение направления с учетом отталкивания от стен
        // и перемещение в указанную сторону
        setTurnRightRadians(Utils.normalRelativeAngle(
           Math.atan2(forceX + 1 / getX() - 1 / (getBattleFieldWidth() - getX()),
                      forceY + 1 / getY() - 1 / (getBattleFieldHeight() - getY()))
           - getHeadingRadians()));
        // Двигатель на полной скорости
        setAhead(Double.POSITIVE_INFINITY);
        // Снижение скорости при большом оставшемся угле поворота
        setMaxVelocity(500 / getTurnRemaining());
        // Стрельба с мощностью, зависящей от количества роботов
        fireBullet(getOthers() / 3);
    }
	
	/**
	 * Resets on any robot's death, not only the target's.
	 */
	public void onRobotDeath(RobotDeathEvent e) {
        // После гибели робота дистанция до цели сбрасывается,
        // и любой следующий обнаруженный робот может стать целью
        trackingTargetDistance = Double.POSITIVE_INFINITY;
    }
}

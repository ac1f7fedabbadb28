/*
 * Keeps a grid of floats that grows and shrinks one row or column at a time, plus a cached minimum
 * for each row. set_dims resizes the grid, and set writes a cell and may lower that row's minimum.
 * The row sums, means and thresholds read cells back through get.
 */
package flocking.math;

import java.util.ArrayList;

public class DistanceMatrix{

    public class IndexFloatTuple{
        int index;
        float value;

        public IndexFloatTuple(int index_, float value_){
            index = index_;
            value = value_;
        }
    }

    
    ArrayList<ArrayList<Float>> _matrix = new ArrayList<ArrayList<Float>>();

    ArrayList<IndexFloatTuple> _row_min = new ArrayList<IndexFloatTuple>();
    private int _N;
    private int _M;

    public DistanceMatrix(){

    }

    /**
     * On an empty grid the new row is row 0 itself, so it starts with zero columns; later rows are
     * padded with zeros to the width of row 0. The minimum starts at the 10000 sentinel, so the
     * first value set below it replaces it.
     */
    public void add_row(){
        _matrix.add(new ArrayList<Float>());
        while (_matrix.get(_matrix.size() - 1).size() < _matrix.get(0).size()){
            _matrix.get(_matrix.size() - 1).add(0.0f);
        }

        _row_min.add(new IndexFloatTuple(_matrix.size() - 1, 10000.0f));
    }

    public void remove_row(){
        _matrix.remove(_matrix.size() - 1);
        _row_min.remove(_row_min.size() - 1);
    }

    public void add_column(){
        
        for (ArrayList<Float> row: _matrix){
            row.add(0.0f);
        }
    }

    void remove_column(){
        for (ArrayList<Float> row: _matrix){
            row.remove(row.size() - 1);
        }
    }


    /**
     * Non-positive sizes are ignored. Rows are added before columns so the column loops have a row
     * 0 to measure; for example, an empty grid set to 2 by 3 first gets two empty rows, then three
     * zero columns in each.
     */
    void set_dims(int n, int m){
        if (n <= 0 || m <= 0){
            return;
        }
        _N = n;
        _M = m;

        while (_matrix.size() < n){
            add_row();
        }
        while (_matrix.get(0).size() < m){
            add_column();
        }
        while (_matrix.size() > n){
            remove_row();
        }
        while (_matrix.get(0).size() > m){
            remove_column();
        }
        

    }

    int get_n_rows(){return _N;}

    int get_n_cols(){return _M;}

    void get_dims(){
        
    }

    float get(int i, int j){
        return _matrix.get(i).get(j);
    }

    void set(int i, int j, float x){
        _matrix.get(i).set(j, x);
        // The cached minimum only ever drops: overwriting the minimum cell with a larger value
        // leaves the old index and value in place until reset_row_mins is called.
        if (x < _row_min.get(i).value){
            _row_min.get(i).index = j;
            _row_min.get(i).value = x;
        }

    }

    ArrayList<Float> get_row(int i){
        return _matrix.get(i);
    }
    
    ArrayList<Float> get_column(int j){
        ArrayList<Float> col = new ArrayList<Float>();
        for (int i = 0; i < get_n_rows(); i++){
            col.add(get(i, j));
        }
        return col;
    }

    float row_mean(int i){
        float m = 0.0f;
        for (int j = 0; j < get_n_cols(); j++){
            m += get(i, j);
        }
        return m / get_n_cols();
    }

    float threshold(int i, int j, float _threshold){
        float x = get(i, j);
        // Only values strictly above the threshold count; with a threshold of 1.0, a cell holding
        // 1.0 gives 0.
        return (x > _threshold) ? x : 0.0f;
    }

    float threshold_row_sum(int i, float _threshold){
        float m = 0.0f;
        for (int j = 0; j < get_n_cols(); j++){
            m += threshold(i, j, _threshold);
        }
        return m;
    }

    void reset_row_mins(){
        for (int i = 0; i < _row_min.size(); i++){
            _row_min.get(i).index = 0;
            _row_min.get(i).value = 10000.0f;
        }
    }

    int get_row_min_index(int i){
        return _row_min.get(i).index;
    }

    float get_row_min_value(int i){
        return _row_min.get(i).value;
    }

    void dump(){
        for (ArrayList<Float> row: _matrix){
            String line = "";
            for (float x: row){
                line = line + String.format("% 05.2f ", x);
            }
            System.out.println(line);
        }
    }

}
